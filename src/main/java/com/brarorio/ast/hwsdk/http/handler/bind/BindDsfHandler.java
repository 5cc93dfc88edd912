/*
 * Binds an outside account, named by dsfId, type and nickname, to the current player, and turns
 * the server's reply into a ResponseEntity. The debug flag and callback go to BaseHttpHandler.
 * This class supplies the request parameters in prepareRequestOther, the two dsfBind.action
 * addresses, and parseData. On success parseData maps the reply's "data" object to a UserInfo
 * through UserManager.jsonToUser.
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
import com.brarorio.ast.hwsdk.pojo.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class BindDsfHandler extends BaseHttpHandler {

    private String type;
    private String nickname;
    private String dsfId;


    public BindDsfHandler(String dsfId, String nickname, String type, boolean debug, HttpCallBack httpCallBack) {
        super(debug, httpCallBack);
        this.dsfId = dsfId;
        this.nickname = nickname;
        this.type = type;
    }

    @Override
    public ResponseEntity parseData(String data) {
        ResponseEntity responseEntity = new ResponseEntity();
        try {
            JSONObject jsonObject = new JSONObject(data);
            // optInt yields 0 for a missing key, so an absent state counts as failure. Only state
            // 1 attaches user data, while the code and its CodeTransfer message are set in every
            // parsed case.
            int state = jsonObject.optInt("state");
            int code = jsonObject.optInt("code");
            responseEntity.setCode(code);
            responseEntity.setMsg(CodeTransfer.getErrorMsg(code));
            if (state == 1) {
                UserInfo userInfo = UserManager.jsonToUser(jsonObject.optJSONObject("data"));
                responseEntity.setData(userInfo);
            }
        } catch (JSONException e) {
            // A body that is not valid JSON gets code -2 and that code's message, with no data
            // attached.
            responseEntity.setCode(-2);
            responseEntity.setMsg(CodeTransfer.getErrorMsg(-2));
        }
        return responseEntity;
    }

    @Override
    public void prepareRequestOther() {
        // userId is added only when a player is already held by AstGamePlatform; otherwise the
        // bind request goes out without it.
        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        if (userInfo != null) {
            setParam("userId", userInfo.getUserId());

        }
        setParam("dsfUid", dsfId);
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("type", type);
        setParam("nickname", nickname);
        setParam("ts", System.currentTimeMillis());
        // The ticket is signed from the parameters gathered up to this point with the server key.
        // It has to stay the last setParam, and ts is set before it so the timestamp is covered.
        setParam("ticket", getSign(getRequestParam(), SdkInfoConfig.server_md5_key));
    }

    @Override
    public String getDebugUrl() {
        return UrlConfig.DEBUG_URL + "dsfBind.action";
    }

    @Override
    public String getReleaseUrl() {
        return UrlConfig.RELEASE_URL + "dsfBind.action";
    }

    @Override
    public String getTAG() {
        return "BindDsfHandler";
    }

}
