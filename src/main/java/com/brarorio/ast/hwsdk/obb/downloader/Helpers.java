/*
 * Maps a download state code to the string resource that describes it to the user.
 */
package com.brarorio.ast.hwsdk.obb.downloader;

import com.brarorio.ast.hwsdk.R;

/**
 * 下载状态对应的提示文字
 */
public class Helpers {

    public static int getDownloaderStringResourceIDFromState(int state) {
        switch (state) {
            case IDownloaderClient.STATE_FETCHING_URL:
                return R.string.obb_state_fetching_url;
            case IDownloaderClient.STATE_PAUSED_BY_REQUEST:
                return R.string.obb_state_paused_by_request;
            case IDownloaderClient.STATE_FAILED_UNLICENSED:
                return R.string.obb_state_failed_unlicensed;
            case IDownloaderClient.STATE_FAILED_FETCHING_URL:
                return R.string.obb_state_failed_fetching_url;
            // Any state without its own text, such as 0, shows obb_state_unknown.
            default:
                return R.string.obb_state_unknown;
        }
    }
}
