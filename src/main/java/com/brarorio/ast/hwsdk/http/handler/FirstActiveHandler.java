/*
 * Reports a first activation on this device to the firstActive endpoint, sending device ids,
 * source, model and OS version, a timestamp and a signature. The reply's code decides success (1)
 * or failure in the base class. The message is always looked up locally from that code and never
 * read from the reply.
 */
package com.brarorio.ast.hwsdk.http.handler;

import android.os.Build;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;
import com.brarorio.ast.hwsdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 激活
 *
 */
public class FirstActiveHandler extends BaseHttpHandler {
    private static final String TAG = "FirstActiveHandler";

    public FirstActiveHandler(boolean debug, HttpCallBack callBack) {
        super(debug, callBack);
    }

    @Override
    public ResponseEntity parseData(String content) {
        LogUtils.i(TAG,content);
        ResponseEntity entity = new ResponseEntity();

        try {
            JSONObject jsonObject = new JSONObject(content);
            // A missing code reads as 0.
            int code = jsonObject.optInt("code");
            entity.setCode(code);
            entity.setMsg(CodeTransfer.getErrorMsg(code));
        } catch (JSONException e) {
            LogUtils.e(TAG, "parseData error", e);
        }

        return entity;
    }

    @Override
    public void prepareRequestOther() {
        setParam("device", SdkInfoConfig.deviceId);
        setParam("gaid", SdkInfoConfig.gaid);
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("yx", SdkInfoConfig.source);
        setParam("deviceInfo", Build.MODEL + "_" + Build.VERSION.RELEASE);

        // ts and ticket go last because the signature covers every parameter set before it,
        // timestamp included; anything set after ticket would not be signed.
        setParam("ts", System.currentTimeMillis());
        setParam("ticket", getSign(getRequestParam(), SdkInfoConfig.server_md5_key));
    }

    @Override
    public String getDebugUrl() {
        return UrlConfig.DEBUG_URL + "firstActive.action";
    }

    @Override
    public String getReleaseUrl() {
        return UrlConfig.RELEASE_URL + "firstActive.action";
    }

    @Override
    public String getTAG() {
        return TAG;
    }
}
