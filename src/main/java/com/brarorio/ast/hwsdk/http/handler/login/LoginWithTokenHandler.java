/*
 * Logs a user in again from a userId and access token. prepareRequestOther sends them with game
 * and device identifiers and a signature. parseData converts the JSON reply into a ResponseEntity
 * whose data is the user built by UserManager. The URL methods supply tokenLogin.action under the
 * debug or release base.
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

/**
 * 用户token登录
 */

public class LoginWithTokenHandler extends BaseHttpHandler {

    private String userId;
    private String token;

    public LoginWithTokenHandler(String userId, String token, boolean isDebug, HttpCallBack callBack) {
        super(isDebug, callBack);
        this.userId = userId;
        this.token = token;
    }

    @Override
    public ResponseEntity parseData(String response) {
        ResponseEntity data = new ResponseEntity();

        try {
            JSONObject json = new JSONObject(response);
            int state = json.optInt("state");
            int code = json.optInt("code");
            data.setCode(code);
            // The message comes from CodeTransfer for the returned code, not from the reply text.
            data.setMsg(CodeTransfer.getErrorMsg(code));

            // Any non-zero state is treated as success and parsed as a user; an absent state reads
            // as 0 and carries no user.
            if (state != 0) {
                JSONObject dataObj = json.optJSONObject("data");
                data.setData(UserManager.jsonToUser(dataObj));

            }
        } catch (JSONException e) {
            // Invalid JSON ends here with code -2 and its matching message, replacing the values
            // set above.
            data.setCode(-2);
            data.setMsg(CodeTransfer.getErrorMsg(-2));
        }
        return data;
    }

    @Override
    public void prepareRequestOther() {
        long ts = System.currentTimeMillis();
        setParam("device", SdkInfoConfig.deviceId);
        setParam("userId", userId);
        setParam("gameId", SdkInfoConfig.gameId);
        // The token field is sent under the key "accessToken".
        setParam("accessToken", token);
        setParam("gaid", SdkInfoConfig.gaid);
        setParam("ts", ts);

        // The signature covers the parameters set up to this point, so ticket must be added after
        // them.
        String ticket = getSign(getRequestParam(), SdkInfoConfig.server_md5_key);
        setParam("ticket", ticket);
    }

    @Override
    public String getDebugUrl() {
        return UrlConfig.DEBUG_URL + "tokenLogin.action";
    }

    @Override
    public String getReleaseUrl() {
        return UrlConfig.RELEASE_URL + "tokenLogin.action";
    }

    @Override
    public String getTAG() {
        return "LoginWithTokenHandler";
    }
}
