/*
 * Starts the expansion-file download service only when the OBB file is absent, and builds the stub
 * that binds to that service and relays its state messages to an IDownloaderClient on the main
 * thread. The stub's connection hands the service's Messenger to the client, which can wrap it
 * with DownloaderServiceMarshaller.CreateProxy to send requests back.
 */
package com.brarorio.ast.hwsdk.obb.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import com.brarorio.ast.hwsdk.obb.UnzipThread;

import java.io.File;

/**
 * 启动下载服务，并把服务发来的状态和进度消息交给界面
 */
public class DownloaderClientMarshaller {
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    public static final int DOWNLOAD_REQUIRED = 2;
    public static final int MSG_ONDOWNLOADSTATE_CHANGED = 10;
    public static final String EXTRA_PENDING_INTENT = "pendingIntent";

    /**
     * 扩展文件已经存在时返回 0，否则启动下载服务
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        // Passes the notification PendingIntent to the service as the pendingIntent extra.
        return startIfRequired(context, new Intent(context, serviceClass).putExtra(EXTRA_PENDING_INTENT, notificationClient));
    }

    public static int startDownloadServiceIfRequired(Context context, Intent notificationClient, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException {
        // Copies every extra of the given intent onto the service intent; an intent without extras
        // adds nothing.
        Intent service = new Intent(context, serviceClass);
        if (notificationClient.getExtras() != null) {
            service.putExtras(notificationClient.getExtras());
        }
        return startIfRequired(context, service);
    }

    private static int startIfRequired(Context context, Intent service) throws PackageManager.NameNotFoundException {
        // 找不到本应用的包信息时抛出 NameNotFoundException
        context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // Returns 0 when the OBB path already names a file, without starting anything; otherwise
        // starts the service and returns 2.
        if (new File(UnzipThread.getObbFilePath(context)).isFile()) {
            return NO_DOWNLOAD_REQUIRED;
        }
        context.startService(service);
        return DOWNLOAD_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass) {
        return new IStub() {
            // Holds bindService's result, so a failed bind leaves it false and connect can try
            // again, and repeated connects do not bind twice.
            private boolean bound;
            private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    // Only state changes are forwarded, with the new state in arg1; other message
                    // types are dropped.
                    if (msg.what == MSG_ONDOWNLOADSTATE_CHANGED) {
                        client.onDownloadStateChanged(msg.arg1);
                    }
                }
            });
            private final ServiceConnection connection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder binder) {
                    // Wraps the service's binder so the client can message the service.
                    client.onServiceConnected(new Messenger(binder));
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                }
            };

            @Override
            public Messenger getMessenger() {
                return messenger;
            }

            @Override
            public void connect(Context context) {
                if (!bound) {
                    bound = context.bindService(new Intent(context, serviceClass), connection, Context.BIND_AUTO_CREATE);
                }
            }

            @Override
            public void disconnect(Context context) {
                // Unbinds only after a successful connect, so disconnect without connect does
                // nothing.
                if (bound) {
                    context.unbindService(connection);
                    bound = false;
                }
            }
        };
    }
}
