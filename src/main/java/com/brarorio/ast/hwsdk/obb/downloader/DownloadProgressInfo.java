/*
 * Overall download progress: bytes done and total bytes.
 */
package com.brarorio.ast.hwsdk.obb.downloader;

/**
 * 下载进度（字节）
 */
public class DownloadProgressInfo {
    public long mOverallTotal;
    public long mOverallProgress;
}
