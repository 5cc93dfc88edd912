/*
 * Unbinds the current player's outside account of a given type through dsfUnBind.action. It parses
 * the reply the same way the bind request does. The dsfUid is not passed in but looked up by type
 * among the DsfInfo entries of the player held by AstGamePlatform. A player must be present, since
 * both the account list and userId come from that UserInfo.
 */
package com.brarorio.ast.hwsdk.http.handler.bind;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.manager.UserManager;
import com.brarorio.ast.hwsdk.pojo.DsfInfo;
import com.brarorio.ast.hwsdk.pojo.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class UnBindDsfHandler extends BaseHttpHandler {

    /**
     * The account type to unbind; it selects which stored DsfInfo supplies dsfUid.
     */
    public String type;


    public UnBindDsfHandler(String type, boolean debug, HttpCallBack httpCallBack) {
        super(debug, httpCallBack);
        this.type = type;
    }

    @Override
    public ResponseEntity parseData(String data) {
        ResponseEntity responseEntity = new ResponseEntity();
        try {
            JSONObject jsonObject = new JSONObject(data);
            // As with binding, a missing state reads as 0. Only state 1 turns "data" into a
            // UserInfo, and the code and message are set regardless.
            int state = jsonObject.optInt("state");
            int code = jsonObject.optInt("code");
            responseEntity.setCode(code);
            responseEntity.setMsg(CodeTransfer.getErrorMsg(code));
            if (state == 1) {
                UserInfo userInfo = UserManager.jsonToUser(jsonObject.optJSONObject("data"));
                responseEntity.setData(userInfo);
            }
        } catch (JSONException e) {
            // Unparseable JSON becomes code -2 with its CodeTransfer message and no data.
            responseEntity.setCode(-2);
            responseEntity.setMsg(CodeTransfer.getErrorMsg(-2));
        }
        return responseEntity;
    }

    @Override
    public void prepareRequestOther() {
        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        String dsfId = "";
        // Every stored account is checked. If several share the type, the last match wins; if none
        // matches, dsfUid is sent as the empty string it started with.
        for (DsfInfo dsfInfo : userInfo.getDsfInfos()) {
            if (type.equals(dsfInfo.getType())) {
                dsfId = dsfInfo.getDsfId();
            }
        }
        setParam("dsfUid", dsfId);
        setParam("type", type);
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("userId", userInfo.getUserId());
        setParam("ts", System.currentTimeMillis());
        // Signed last, over all parameters including ts, with the same server key as the other
        // signed requests.
        setParam("ticket", getSign(getRequestParam(), SdkInfoConfig.server_md5_key));
    }

    @Override
    public String getDebugUrl() {
        return UrlConfig.DEBUG_URL + "dsfUnBind.action";
    }

    @Override
    public String getReleaseUrl() {
        return UrlConfig.RELEASE_URL + "dsfUnBind.action";
    }

    @Override
    public String getTAG() {
        return "UnBindDsfHandler";
    }

}
