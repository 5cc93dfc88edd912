/*
 * Callbacks a download screen implements; the state constants are the values DownloaderService
 * sends and Helpers turns into text.
 */
package com.brarorio.ast.hwsdk.obb.downloader;

import android.os.Messenger;

/**
 * 下载界面一侧：接收下载服务的连接、状态和进度
 */
public interface IDownloaderClient {
    int STATE_FETCHING_URL = 2;
    int STATE_PAUSED_BY_REQUEST = 7;
    int STATE_FAILED_UNLICENSED = 15;
    int STATE_FAILED_FETCHING_URL = 16;

    void onServiceConnected(Messenger m);

    void onDownloadStateChanged(int newState);

    void onDownloadProgress(DownloadProgressInfo progress);
}
