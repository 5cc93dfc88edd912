/*
 * Sends a bind request carrying the caller's type, dsfUid and nickname along with game and device
 * identifiers, then turns the JSON reply into a ResponseEntity that can hold a user.
 * prepareRequestOther fills the request parameters and signs them last. parseData maps the reply.
 * The two URL methods give the same action path under the debug or release base.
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
 * 第三方登录绑定
 */

public class DsfLoginBindHandler extends BaseHttpHandler {

    private String type;
    private String dsfUid;
    private String nickname;

    public DsfLoginBindHandler(boolean isDebug, String type, String dsfUid, String nickname, HttpCallBack callBack) {
        super(isDebug, callBack);
        this.type = type;
        this.dsfUid = dsfUid;
        this.nickname = nickname;
    }

    /**
     * The message comes from the reply's own "message" text, not from a CodeTransfer lookup of the
     * code.
     */
    @Override
    public ResponseEntity parseData(String response) {
        ResponseEntity data = new ResponseEntity();

        try {
            JSONObject json = new JSONObject(response);
            int state = json.optInt("state");
            int code = json.optInt("code");
            String msg = json.optString("message");
            data.setCode(code);
            data.setMsg(msg);

            // optInt returns 0 when "state" is absent, so such a reply gets a code and message but
            // no user. Any non-zero state, whether 1 or 2, is parsed as a user.
            if (state != 0) {
                JSONObject dataObj = json.optJSONObject("data");
                data.setData(UserManager.jsonToUser(dataObj));
            }
        } catch (JSONException e) {
            // Reached when the response is not valid JSON text. This replaces any code and message
            // set above.
            data.setCode(-2);
            data.setMsg(CodeTransfer.getErrorMsg(-2));
        }

        return data;
    }

    @Override
    public void prepareRequestOther() {
        long ts = System.currentTimeMillis();

        setParam("gameId", SdkInfoConfig.gameId);
        setParam("type", type);
        setParam("dsfUid", dsfUid);
        setParam("nickname", nickname);
        setParam("device", SdkInfoConfig.deviceId);
        setParam("gaid", SdkInfoConfig.gaid);
        setParam("lang", getLang());
        setParam("ts", ts);

        // The ticket is computed over every parameter set so far, so it must come after them; a
        // parameter added later would not be covered. ts makes the signed set differ on each call.
        String ticket = getSign(getRequestParam(), SdkInfoConfig.server_md5_key);

        setParam("ticket", ticket);
    }

    @Override
    public String getDebugUrl() {
        return UrlConfig.DEBUG_URL + "dsfLoginBind.action";
    }

    @Override
    public String getReleaseUrl() {
        return UrlConfig.RELEASE_URL + "dsfLoginBind.action";
    }

    @Override
    public String getTAG() {
        return "DsfLoginBindHandler";
    }
}
