/*
 * Binding handle for the download service, created by DownloaderClientMarshaller.CreateStub.
 */
package com.brarorio.ast.hwsdk.obb.downloader;

import android.content.Context;
import android.os.Messenger;

/**
 * 界面与下载服务之间的连接
 */
public interface IStub {
    Messenger getMessenger();

    void connect(Context context);

    void disconnect(Context context);
}
