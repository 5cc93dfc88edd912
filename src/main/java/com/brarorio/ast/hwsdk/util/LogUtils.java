/*
 * Wraps the Android Log info and error calls so they only print while SdkInfoConfig.isShowLog is
 * true. The flag is read on each call, so changing it takes effect at once.
 */
package com.brarorio.ast.hwsdk.util;

import android.util.Log;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;

public class LogUtils {
    public static void i(String TAG, String msg) {
        if (SdkInfoConfig.isShowLog)
            Log.i(TAG, msg);
    }

    public static void i(String TAG, String msg, Throwable tr) {
        if (SdkInfoConfig.isShowLog)
            Log.i(TAG, msg, tr);
    }

    public static void e(String TAG, String msg) {
        if (SdkInfoConfig.isShowLog)
            Log.e(TAG, msg);
    }

    public static void e(String TAG, String msg, Throwable tr) {
        if (SdkInfoConfig.isShowLog)
            Log.e(TAG, msg, tr);
    }
}
