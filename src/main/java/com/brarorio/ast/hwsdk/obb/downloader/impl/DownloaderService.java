/*
 * Runs a license check when started and keeps the latest download state, sending it to the client
 * Messenger registered through MSG_CLIENT_UPDATED. Pause and continue requests move between
 * fetching and paused. A refused license or an application error reports the failure state and
 * then stops the service. Subclasses supply the public key, salt and alarm receiver name.
 */
package com.brarorio.ast.hwsdk.obb.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.brarorio.ast.hwsdk.obb.downloader.DownloaderClientMarshaller;
import com.brarorio.ast.hwsdk.obb.downloader.DownloaderServiceMarshaller;
import com.brarorio.ast.hwsdk.obb.downloader.IDownloaderClient;
import com.google.android.vending.licensing.LicenseChecker;
import com.google.android.vending.licensing.LicenseCheckerCallback;

/**
 * 扩展文件下载服务：先向授权服务器请求下载，把状态通过 Messenger 告诉界面
 */
public abstract class DownloaderService extends Service {
    private int state = IDownloaderClient.STATE_FETCHING_URL;
    private Messenger client;

    private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DownloaderServiceMarshaller.MSG_CLIENT_UPDATED:
                    // Registering a client immediately sends it the current state, so a screen
                    // that binds late still sees, e.g., a failure set before it connected.
                    client = msg.replyTo;
                    notifyState();
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE:
                    // Pause is only honored while fetching; continue only from paused, and it
                    // restarts the license check.
                    if (state == IDownloaderClient.STATE_FETCHING_URL) {
                        setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
                    }
                    break;
                case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE:
                    if (state == IDownloaderClient.STATE_PAUSED_BY_REQUEST) {
                        checkLicense();
                    }
                    break;
            }
        }
    });

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public IBinder onBind(Intent intent) {
        return messenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        checkLicense();
        // With START_NOT_STICKY the system does not restart the service after killing it; the next
        // start command runs a fresh check.
        return START_NOT_STICKY;
    }

    /**
     * 下载地址来自授权服务器；未授权时下载失败
     */
    private void checkLicense() {
        // Reports fetching before the check so a resumed download leaves the paused state at once.
        setState(IDownloaderClient.STATE_FETCHING_URL);
        new LicenseChecker(this, getSALT(), getPublicKey()).checkAccess(new LicenseCheckerCallback() {
            @Override
            public void dontAllow(int reason) {
                setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
                stopSelf();
            }

            @Override
            public void applicationError(int errorCode) {
                setState(IDownloaderClient.STATE_FAILED_FETCHING_URL);
                stopSelf();
            }
        });
    }

    private void setState(int newState) {
        state = newState;
        notifyState();
    }

    private void notifyState() {
        // Without a registered client the state is only kept for later.
        if (client == null) {
            return;
        }
        try {
            client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, state, 0));
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
