/*
 * Maps a server return code to a message from the error_ string resources, loaded through the
 * context held by the platform singleton.
 */
package com.brarorio.ast.hwsdk.config;

import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;

/**
 * 把服务端返回码转换为提示文字（字符串资源 error_*）
 */
public class CodeTransfer {

    public static String getErrorMsg(int code) {
        String name;
        switch (code) {
            case 1:
                name = "error_success";
                break;
            case 0:
                name = "error_fail";
                break;
            case -2:
                name = "error_data";
                break;
            case 4:
                name = "error_network";
                break;
            case 11002:
                name = "error_account_banned";
                break;
            case 12002:
                name = "error_device_banned";
                break;
            case 12003:
                name = "error_not_bound";
                break;
            case 13006:
                name = "error_already_rewarded";
                break;
            // Unlisted codes use error_unknown as a format string with the code filled in, e.g.
            // 500 becomes error_unknown formatted with 500.
            default:
                return String.format(BaseActivity.getStringByName(AstGamePlatform.getInstance().getmCtx(), "error_unknown"), code);
        }
        return BaseActivity.getStringByName(AstGamePlatform.getInstance().getmCtx(), name);
    }
}
