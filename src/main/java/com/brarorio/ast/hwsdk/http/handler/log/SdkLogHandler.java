/*
 * Sends only the log text to log.action, with no gameId, "from", timestamp or signature. The
 * address follows the usual split between the debug and release base addresses. The reply is
 * logged raw and its code copied into the ResponseEntity, as in the other log requests.
 */
package com.brarorio.ast.hwsdk.http.handler.log;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;
import com.brarorio.ast.hwsdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkLogHandler extends BaseHttpHandler {

    private String log;


    public SdkLogHandler(String log, boolean debug, HttpCallBack httpCallBack) {
        super(debug, httpCallBack);
        this.log = log;
    }


    @Override
    public ResponseEntity parseData(String data) {
        // Logging the body first keeps a record even when parsing fails below.
        LogUtils.i(getTAG(), data);
        ResponseEntity responseEntity = new ResponseEntity();
        try {
            JSONObject jsonObjects = new JSONObject(data);
            int code = jsonObjects.optInt("code");
            responseEntity.setCode(code);
            // A missing code becomes 0, and its message is taken from CodeTransfer.
            responseEntity.setMsg(CodeTransfer.getErrorMsg(code));
        } catch (JSONException e) {
            // On invalid JSON nothing is set on the entity; only the exception is logged.
            LogUtils.e(getTAG(), "parseData error", e);

        }
        return responseEntity;
    }

    @Override
    public void prepareRequestOther() {
        // The only parameter this request adds.
        setParam("log", log);
    }

    @Override
    public String getDebugUrl() {
        // Unlike LogHandler, this follows the normal debug/release split instead of the domain log
        // address.
        return UrlConfig.DEBUG_URL + "log.action";
    }

    @Override
    public String getReleaseUrl() {
        // Release goes to the normal release base, so it differs from the debug address.
        return UrlConfig.RELEASE_URL + "log.action";
    }

    @Override
    public String getTAG() {
        return "SdkLogHandler";
    }
}
