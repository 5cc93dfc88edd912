/*
 * Sends a login request with type, dsfUid and nickname plus game and device identifiers, then
 * turns the JSON reply into a ResponseEntity. prepareRequestOther builds and signs the parameters.
 * parseData maps the reply. The URL methods give the same dsfLogin.action path under the debug or
 * release base.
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
 * 第三方登录接口
 */

public class DsfLoginHandler extends BaseHttpHandler {

    private String dsfId;
    private String nickname;
    private String type;

    /**
     * The argument order differs from DsfLoginBindHandler: the ids come first and isDebug is a
     * boxed Boolean passed on to the base constructor.
     */
    public DsfLoginHandler(String dsfId, String nickName, String type, Boolean isDebug, HttpCallBack callBack) {
        super(isDebug, callBack);
        this.dsfId = dsfId;
        this.nickname = nickName;
        this.type = type;
    }

    @Override
    public ResponseEntity parseData(String response) {
        ResponseEntity result = new ResponseEntity();

        try {
            JSONObject json = new JSONObject(response);

            int state = json.optInt("state");
            int code = json.optInt("code");
            result.setCode(code);
            // The message is looked up from the code, so any "message" text in the reply is
            // ignored.
            result.setMsg(CodeTransfer.getErrorMsg(code));

            // User data is read only when state is exactly 1; a state of 2 or a missing state
            // gives a code and message only.
            if (state == 1) {
                JSONObject dataObj = json.optJSONObject("data");
                result.setData(UserManager.jsonToUser(dataObj));
            }
        } catch (JSONException e) {
            result.setCode(-2);
            result.setMsg(CodeTransfer.getErrorMsg(-2));
        }

        return result;
    }

    @Override
    public void prepareRequestOther() {
        long ts = System.currentTimeMillis();
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("type", type);
        // The dsfId field is sent under the key "dsfUid". Unlike the bind request, no "lang"
        // parameter is sent.
        setParam("dsfUid", dsfId);
        setParam("nickname", nickname);
        setParam("device", SdkInfoConfig.deviceId);
        setParam("gaid", SdkInfoConfig.gaid);
        setParam("ts", ts);

        // This signs all the parameters set above, so ticket must stay the last one added.
        String ticket = getSign(getRequestParam(), SdkInfoConfig.server_md5_key);
        setParam("ticket", ticket);

    }

    @Override
    public String getDebugUrl() {
        return UrlConfig.DEBUG_URL + "dsfLogin.action";
    }

    @Override
    public String getReleaseUrl() {
        return UrlConfig.RELEASE_URL + "dsfLogin.action";
    }

    @Override
    public String getTAG() {
        return "DsfLoginHandler";
    }
}
