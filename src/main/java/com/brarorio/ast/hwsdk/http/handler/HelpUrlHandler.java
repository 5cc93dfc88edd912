/*
 * Fetches a help page address for the game in the device's language, unsigned. Any reply that
 * parses is reported as success with code 1. When state is 0, data stays unset. Only unparsable
 * JSON becomes code -2 with a locally looked-up message.
 */
package com.brarorio.ast.hwsdk.http.handler;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 帮助页面请求
 *
 */
public class HelpUrlHandler extends BaseHttpHandler {

    public HelpUrlHandler(boolean debug, HttpCallBack callBack) {
        super(debug, callBack);
    }

    @Override
    public ResponseEntity parseData(String content) {
        ResponseEntity entity = new ResponseEntity();
        try {
            JSONObject jsonObject = new JSONObject(content);
            // The reply's own code field is ignored.
            int state = jsonObject.optInt("state");
            entity.setCode(1);
            if (state != 0) {
                String url = jsonObject.optString("url");
                entity.setData(url);
            }
        } catch (JSONException e) {
            entity.setCode(-2);
            entity.setMsg(CodeTransfer.getErrorMsg(-2));
        }

        return entity;
    }

    @Override
    public void prepareRequestOther() {
        setParam("gameId", SdkInfoConfig.gameId);
        // Read from the default locale at send time, e.g. "zh_CN".
        setParam("language", getLang());
    }

    @Override
    public String getDebugUrl() {
        return UrlConfig.DEBUG_URL + "helpUrl.action";
    }

    @Override
    public String getReleaseUrl() {
        return UrlConfig.RELEASE_URL + "helpUrl.action";
    }

    @Override
    public String getTAG() {
        return "HelpUrlHandler";
    }
}
