/*
 * Turns each IDownloaderService call into a Message sent to the service's Messenger, where
 * DownloaderService's handler acts on it.
 */
package com.brarorio.ast.hwsdk.obb.downloader;

import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * 把界面对下载服务的请求转成发给服务 Messenger 的消息
 */
public class DownloaderServiceMarshaller {
    public static final int MSG_REQUEST_PAUSE = 1;
    public static final int MSG_REQUEST_CONTINUE = 2;
    public static final int MSG_SET_FLAGS = 3;
    public static final int MSG_CLIENT_UPDATED = 4;

    public static IDownloaderService CreateProxy(final Messenger service) {
        return new IDownloaderService() {
            @Override
            public void requestPauseDownload() {
                send(Message.obtain(null, MSG_REQUEST_PAUSE));
            }

            @Override
            public void requestContinueDownload() {
                send(Message.obtain(null, MSG_REQUEST_CONTINUE));
            }

            @Override
            public void setDownloadFlags(int flags) {
                // The flags travel in arg1.
                send(Message.obtain(null, MSG_SET_FLAGS, flags, 0));
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger) {
                Message message = Message.obtain(null, MSG_CLIENT_UPDATED);
                // replyTo is how the service learns the client's Messenger; it stores it and
                // replies with the current state.
                message.replyTo = clientMessenger;
                send(message);
            }

            // Delivery failures are printed and otherwise ignored, so callers never learn whether
            // a request arrived.
            private void send(Message message) {
                try {
                    service.send(message);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }
}
