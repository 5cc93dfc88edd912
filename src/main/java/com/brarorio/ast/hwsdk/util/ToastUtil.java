/*
 * Shows a short toast with the given message through Android's Toast API.
 */
package com.brarorio.ast.hwsdk.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    /**
     * 需要在有 Looper 的线程调用
     */
    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
