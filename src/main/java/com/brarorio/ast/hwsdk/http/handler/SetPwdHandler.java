/*
 * Sets or changes an account password through the setPwd endpoint. Account details come from the
 * constructor rather than SdkInfoConfig and are sent with language, timestamp and a signature. The
 * reply's code and message are used as given. On nonzero state, the data object is turned into a
 * UserInfo by UserManager.
 */
package com.brarorio.ast.hwsdk.http.handler;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;
import com.brarorio.ast.hwsdk.manager.UserManager;
import com.brarorio.ast.hwsdk.pojo.UserInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设密请求
 *
 */
public class SetPwdHandler extends BaseHttpHandler {
    private String accessToken;
    private String newPwd;
    private String oldPwd;
    private String pid;
    /**
     * Boxed, so a null game id is sent as an empty string by setParam.
     */
    private Integer gameId;
    private String device;
    private String gaid;

    public SetPwdHandler(boolean debug, String accessToken, String pid, Integer gameId, String device, String gaid,
                         String newPwd, String oldPwd, HttpCallBack callBack) {
        super(debug, callBack);
        this.accessToken = accessToken;
        this.pid = pid;
        this.gameId = gameId;
        this.device = device;
        this.gaid = gaid;
        this.newPwd = newPwd;
        this.oldPwd = oldPwd;
    }

    @Override
    public ResponseEntity parseData(String content) {
        ResponseEntity entity = new ResponseEntity();
        try {
            JSONObject jsonObject = new JSONObject(content);
            // State only controls whether data is parsed; success still needs code 1.
            int state = jsonObject.optInt("state");
            entity.setCode(jsonObject.optInt("code"));
            entity.setMsg(jsonObject.optString("message"));
            if (state != 0) {
                // UserManager.jsonToUser receives null when data is missing or not an object.
                UserInfo user = UserManager.jsonToUser(jsonObject.optJSONObject("data"));
                entity.setData(user);
            }
        } catch (JSONException e) {
            // Malformed JSON replaces the code with -2 and the message with its local text.
            entity.setCode(-2);
            entity.setMsg(CodeTransfer.getErrorMsg(-2));
        }

        return entity;
    }

    @Override
    public void prepareRequestOther() {
        setParam("accessToken", accessToken);
        setParam("pid", pid);
        setParam("gameId", gameId);
        setParam("device", device);
        setParam("gaid", gaid);
        setParam("newPwd", newPwd);
        // A null old password is sent as an empty string.
        setParam("oldPwd", oldPwd);
        // lang must precede ticket to be signed; otherwise call order doesn't affect the signature
        // because getSign sorts by key.
        setParam("lang", getLang());
        setParam("ts", System.currentTimeMillis());
        setParam("ticket", getSign(getRequestParam(), SdkInfoConfig.server_md5_key));
    }

    @Override
    public String getDebugUrl() {
        return UrlConfig.DEBUG_URL + "setPwd.action";
    }

    @Override
    public String getReleaseUrl() {
        return UrlConfig.RELEASE_URL + "setPwd.action";
    }

    @Override
    public String getTAG() {
        return "SetPwdHandler";
    }
}
