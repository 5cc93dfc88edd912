/*
 * Sends a userId and access token, with language and device identifiers, to the
 * dsfBindLogin.action endpoint. On success the JSON reply becomes a ResponseEntity carrying a
 * user. prepareRequestOther builds and signs the parameters. parseData maps the reply. getTAG
 * supplies the log tag used when parsing fails.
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
 * 其他登录方式绑定
 */

public class OtherBtnLoginHandler extends BaseHttpHandler {

    private String userId;
    private String token;

    public OtherBtnLoginHandler(String userId, String token, boolean isDebug, HttpCallBack callBack) {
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
            // The reply's own message text is kept instead of a CodeTransfer lookup of the code.
            String msg = json.optString("message");
            data.setCode(code);
            data.setMsg(msg);

            // Only state 1 yields a user. For example, a reply with state 2 and code 0 returns
            // code 0 and the message but no data.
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
        Long ts = System.currentTimeMillis();
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("device", SdkInfoConfig.deviceId);
        setParam("gaid", SdkInfoConfig.gaid);
        setParam("userId", userId);
        setParam("accessToken", token);
        // This sends the "lang" value from getLang, which QuickRegHandler and the token login do
        // not send.
        setParam("lang", getLang());
        setParam("ts", ts);

        // The ticket is computed from all parameters set above, so it must be set last; anything
        // added later is outside the signature.
        String ticket = getSign(getRequestParam(), SdkInfoConfig.server_md5_key);
        setParam("ticket", ticket);
    }

    @Override
    public String getDebugUrl() {
        return UrlConfig.DEBUG_URL + "dsfBindLogin.action";
    }

    @Override
    public String getReleaseUrl() {
        return UrlConfig.RELEASE_URL + "dsfBindLogin.action";
    }

    @Override
    public String getTAG() {
        // This value becomes the tag of the parse error log in parseData.
        return "QuickRegHandler";
    }
}
