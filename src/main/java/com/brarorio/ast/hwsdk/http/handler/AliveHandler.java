/*
 * Sends a heartbeat with the game and device ids to the aliveCheck endpoint. The raw reply body is
 * passed on as data, and no code is set on the entity, so whether onSuccess or onFailure fires
 * rests on ResponseEntity's default code.
 */
package com.brarorio.ast.hwsdk.http.handler;

import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;

/**
 * 心跳请求
 *
 */
public class AliveHandler extends BaseHttpHandler {
    private static final String TAG = "AliveHandler";

    public AliveHandler(boolean debug, HttpCallBack callBack) {
        super(debug, callBack);
    }

    @Override
    public ResponseEntity parseData(String content) {
        ResponseEntity entity = new ResponseEntity();
        entity.setData(content);
        return entity;
    }

    @Override
    public void prepareRequestOther() {
        // Unsigned: no ts or ticket is added.
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("deviceId", SdkInfoConfig.deviceId);
    }

    @Override
    public String getDebugUrl() {
        return UrlConfig.DEBUG_URL + "aliveCheck.action";
    }

    @Override
    public String getReleaseUrl() {
        return UrlConfig.RELEASE_URL + "aliveCheck.action";
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
