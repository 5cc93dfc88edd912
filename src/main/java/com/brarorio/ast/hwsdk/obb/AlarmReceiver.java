/*
 * Handles an alarm broadcast by passing its intent to
 * DownloaderClientMarshaller.startDownloadServiceIfRequired with AstObbDownloadService as the
 * service class; a NameNotFoundException is only printed, so the broadcast ends quietly.
 */
package com.brarorio.ast.hwsdk.obb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;

import com.brarorio.ast.hwsdk.obb.downloader.DownloaderClientMarshaller;

/**
 * <p> 闹钟广播接收 </p>
 */

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            Log.i("tag_obb", "AlarmReceiver startDownloadServiceIfRequired");
            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, AstObbDownloadService.class);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
