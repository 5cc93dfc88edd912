/*
 * Performs a quick login that needs no user input. prepareRequestOther sends the game id, device
 * identifiers and timestamp with a signature. When state is 1, parseData turns the JSON reply into
 * a ResponseEntity carrying the user from UserManager. The URL methods point at quickLogin.action
 * under the debug or release base, and getTAG names the log output from parse errors.
 */
package com.brarorio.ast.hwsdk.http.handler.login;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;
import com.brarorio.ast.hwsdk.manager.UserManager;
import com.brarorio.ast.hwsdk.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 快速登录
 */

public class QuickRegHandler extends BaseHttpHandler {


    public QuickRegHandler(boolean isDebug, HttpCallBack callBack) {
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
            // The message is derived from the code through CodeTransfer, so the reply's own text
            // is ignored.
            data.setMsg(CodeTransfer.getErrorMsg(code));

            // This is stricter than the non-zero check in NewAccountHandler: a state of 2 gives a
            // code and message but no user.
            if (state == 1) {
                JSONObject dataObj = json.optJSONObject("data");
                data.setData(UserManager.jsonToUser(dataObj));
            }

        } catch (JSONException e) {
            // A parse failure is logged and reported as code -2.
            LogUtils.e(getTAG(), "parseData", e);
            data.setCode(-2);
            data.setMsg(CodeTransfer.getErrorMsg(-2));
        }
        return data;
    }

    @Override
    public void prepareRequestOther() {
        // Milliseconds since the epoch; because it is in the signed set, each ticket belongs to
        // one call.
        Long ts = System.currentTimeMillis();

        setParam("gameId", SdkInfoConfig.gameId);
        setParam("device", SdkInfoConfig.deviceId);
        setParam("gaid", SdkInfoConfig.gaid);
        setParam("ts", ts);

        // This signs what has been set so far, so ticket must stay after every other setParam.
        String ticket = getSign(getRequestParam(), SdkInfoConfig.server_md5_key);
        setParam("ticket", ticket);
    }

    @Override
    public String getDebugUrl() {
        return UrlConfig.DEBUG_URL + "quickLogin.action";
    }

    @Override
    public String getReleaseUrl() {
        return UrlConfig.RELEASE_URL + "quickLogin.action";
    }

    @Override
    public String getTAG() {
        return "QuickRegHandler";
    }
}
