/*
 * Requests a fresh account using only the game and device identifiers, signs them, and converts
 * the JSON reply into a ResponseEntity that holds the new user.
 */
package com.brarorio.ast.hwsdk.http.handler.login;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;
import com.brarorio.ast.hwsdk.manager.UserManager;

import org.json.JSONException;
import org.json.JSONObject;

public class NewAccountHandler extends BaseHttpHandler {

    /**
     * No user input is needed: the request depends only on SdkInfoConfig values and the time of
     * the call.
     */
    public NewAccountHandler(Boolean isDebug, HttpCallBack callBack) {
        super(isDebug, callBack);
    }

    @Override
    public ResponseEntity parseData(String response) {
        ResponseEntity data = new ResponseEntity();

        try {
            JSONObject json = new JSONObject(response);
            int state = json.optInt("state");
            int code = json.optInt("code");
            data.setCode(code);
            data.setMsg(CodeTransfer.getErrorMsg(code));

            // Any non-zero state triggers user parsing, not only 1. A reply missing "state" gets a
            // code and message only.
            if (state != 0) {
                JSONObject dataObj = json.optJSONObject("data");
                data.setData(UserManager.jsonToUser(dataObj));
            }

        } catch (JSONException e) {
            // Non-JSON text lands here and is reported as code -2.
            data.setCode(-2);
            data.setMsg(CodeTransfer.getErrorMsg(-2));
        }
        return data;
    }

    @Override
    public void prepareRequestOther() {
        long ts = System.currentTimeMillis();
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("device", SdkInfoConfig.deviceId);
        setParam("gaid", SdkInfoConfig.gaid);
        // ts is the current time in milliseconds; because it is signed, each ticket is specific to
        // this call.
        setParam("ts", ts);

        // ticket must be added after all other parameters, because getSign reads them through
        // getRequestParam at this moment.
        String ticket = getSign(getRequestParam(), SdkInfoConfig.server_md5_key);
        setParam("ticket", ticket);
    }

    @Override
    public String getDebugUrl() {
        return UrlConfig.DEBUG_URL + "newPlayerLogin.action";
    }

    @Override
    public String getReleaseUrl() {
        return UrlConfig.RELEASE_URL + "newPlayerLogin.action";
    }

    @Override
    public String getTAG() {
        return "NewAccountHandler";
    }
}
