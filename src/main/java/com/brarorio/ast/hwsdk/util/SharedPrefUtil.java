/*
 * Reads and writes string values in the shared sdk_common_prefs file, opened in private mode.
 */
package com.brarorio.ast.hwsdk.util;

import android.content.Context;

/**
 * SDK 公共配置（sdk_common_prefs）
 */
public class SharedPrefUtil {
    private static final String COMMON_PREFS = "sdk_common_prefs";

    /**
     * 没有保存时返回空字符串
     */
    public static String getCommonStr(Context context, String key) {
        return context.getSharedPreferences(COMMON_PREFS, Context.MODE_PRIVATE).getString(key, "");
    }

    public static void putToCommonPrefs(Context context, String key, String value) {
        // commit writes synchronously and blocks the calling thread until the value is on disk.
        context.getSharedPreferences(COMMON_PREFS, Context.MODE_PRIVATE).edit().putString(key, value).commit();
    }
}
