/*
 * Holds the read and write external storage permission names in one array, ready to pass to a
 * runtime permission request.
 */
package com.brarorio.ast.hwsdk.util;

import android.Manifest;

/**
 * 读写外部存储需要的权限
 */
public class SDCardHelper {
    public static final String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
}
