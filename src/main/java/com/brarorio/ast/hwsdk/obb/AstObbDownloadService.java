/*
 * Extends DownloaderService and supplies the public key and salt held in AstObbConfig, plus
 * AlarmReceiver's class name as the alarm receiver.
 */
package com.brarorio.ast.hwsdk.obb;

import com.brarorio.ast.hwsdk.config.AstObbConfig;
import com.brarorio.ast.hwsdk.obb.downloader.impl.DownloaderService;

/**
 * <p> Obb下载的services </p>
 */

public class AstObbDownloadService extends DownloaderService {

    @Override
    public String getPublicKey() {
        return AstObbConfig.appPublicKey;
    }

    @Override
    public byte[] getSALT() {
        return AstObbConfig.SALT;
    }

    @Override
    public String getAlarmReceiverClassName() {
        return AlarmReceiver.class.getName();
    }
}
