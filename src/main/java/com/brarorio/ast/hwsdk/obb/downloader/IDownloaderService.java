/*
 * Requests a download screen sends to the service; DownloaderServiceMarshaller implements them as
 * messages.
 */
package com.brarorio.ast.hwsdk.obb.downloader;

import android.os.Messenger;

/**
 * 下载服务一侧：界面通过它暂停、继续下载和设置下载标志
 */
public interface IDownloaderService {

    void requestPauseDownload();

    void requestContinueDownload();

    void setDownloadFlags(int flags);

    void onClientUpdated(Messenger clientMessenger);
}
