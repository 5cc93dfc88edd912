/*
 * Sends a plain log line to log.action with the gameId and a fixed "from" of "log". It records the
 * raw reply locally and reads back only the code. It matches the error-log request except that no
 * error stack is sent, and like it carries no timestamp or signature.
 */
package com.brarorio.ast.hwsdk.http.handler.log;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;
import com.brarorio.ast.hwsdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class LogHandler extends BaseHttpHandler {

    private String log;


    public LogHandler(String log, boolean debug, HttpCallBack httpCallBack) {
        super(debug, httpCallBack);
        this.log = log;
    }


    @Override
    public ResponseEntity parseData(String data) {
        // The reply is logged before parsing, so malformed bodies are still recorded.
        LogUtils.i(getTAG(), data);
        ResponseEntity responseEntity = new ResponseEntity();
        try {
            JSONObject jsonObjects = new JSONObject(data);
            int code = jsonObjects.optInt("code");
            responseEntity.setCode(code);
            // A missing code reads as 0 through optInt, and its message comes from CodeTransfer.
            responseEntity.setMsg(CodeTransfer.getErrorMsg(code));
        } catch (JSONException e) {
            // Parse errors are only logged; code and msg are left at ResponseEntity's defaults.
            LogUtils.e(getTAG(), "parseData error", e);
        }
        return responseEntity;
    }

    @Override
    public void prepareRequestOther() {
        // No ts or ticket is added, so this request is sent unsigned.
        setParam("log", log);
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("from", "log");
    }

    @Override
    public String getDebugUrl() {
        // Debug and release resolve alike; useIp switches from the domain log address to the
        // release base address.
        if (UrlConfig.useIp) {
            return UrlConfig.RELEASE_URL + "log.action";
        } else {
            return UrlConfig.DOMAIN_LOG_URL + "log.action";
        }

    }

    @Override
    public String getReleaseUrl() {
        if (UrlConfig.useIp) {
            return UrlConfig.RELEASE_URL + "log.action";
        } else {
            return UrlConfig.DOMAIN_LOG_URL + "log.action";
        }
    }

    @Override
    public String getTAG() {
        return "LogHandler";
    }
}
