/*
 * Reports an error to error.action with the log text, the error stack, the gameId and a fixed
 * "from" value of "log". No ts or ticket is added, unlike the bind and invite requests. The raw
 * reply is written to the local log, and only its code is read back into the ResponseEntity.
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

public class ErrorLogHandler extends BaseHttpHandler {

    private String log;
    private String errorStack;

    public ErrorLogHandler(String log, String errorStack, boolean debug, HttpCallBack httpCallBack) {
        super(debug, httpCallBack);
        this.log = log;
        this.errorStack = errorStack;
    }


    @Override
    public ResponseEntity parseData(String data) {
        // Logged before parsing, so even a reply that is not JSON shows up locally.
        LogUtils.i(getTAG(), data);
        ResponseEntity responseEntity = new ResponseEntity();
        try {
            JSONObject jsonObjects = new JSONObject(data);
            int code = jsonObjects.optInt("code");
            responseEntity.setCode(code);
            // Message text is looked up from the code; a missing code reads as 0.
            responseEntity.setMsg(CodeTransfer.getErrorMsg(code));
        } catch (JSONException e) {
            // On bad JSON only the exception is logged; the returned entity keeps whatever
            // defaults ResponseEntity has.
            LogUtils.e(getTAG(), "parseData error", e);

        }
        return responseEntity;
    }

    @Override
    public void prepareRequestOther() {
        setParam("log", log);
        setParam("errorStack", errorStack);
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("from", "log");
    }

    @Override
    public String getDebugUrl() {
        // Both address methods return the same thing, so the debug flag does not change the
        // target. useIp switches from the domain log address to the release base address.
        if (UrlConfig.useIp) {
            return UrlConfig.RELEASE_URL + "error.action";
        } else {
            return UrlConfig.DOMAIN_LOG_URL + "error.action";
        }

    }

    @Override
    public String getReleaseUrl() {
        if (UrlConfig.useIp) {
            return UrlConfig.RELEASE_URL + "error.action";
        } else {
            return UrlConfig.DOMAIN_LOG_URL + "error.action";
        }
    }

    @Override
    public String getTAG() {
        return "ErrorLogHandler";
    }
}
