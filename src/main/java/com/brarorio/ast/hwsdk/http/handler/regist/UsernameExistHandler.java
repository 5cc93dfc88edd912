/*
 * Asks v2/userNameExist.action whether a username is taken. It sends only the username, a
 * millisecond timestamp and a ticket signed with the server key. parseData copies the reply's code
 * into the entity and leaves its meaning to the caller.
 */
package com.brarorio.ast.hwsdk.http.handler.regist;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class UsernameExistHandler extends BaseHttpHandler {

    private String username;

    public UsernameExistHandler(String username, boolean debug, HttpCallBack callBack) {
        super(debug, callBack);
        this.username = username;
    }

    @Override
    public ResponseEntity parseData(String response) {
        ResponseEntity responseEntity = new ResponseEntity();
        try {
            JSONObject jo = new JSONObject(response);
            // A missing code yields 0. No message is set on this path; only a parse failure sets
            // one.
            responseEntity.setCode(jo.optInt("code"));

        } catch (JSONException e) {
            // A body that is not a JSON object gives code -2 and the matching CodeTransfer
            // message.
            responseEntity.setCode(-2);
            responseEntity.setMsg(CodeTransfer.getErrorMsg(-2));
        }

        return responseEntity;
    }

    @Override
    public void prepareRequestOther() {
        long ts = System.currentTimeMillis();
        setParam("username", username);
        setParam("ts", ts);
        // ticket is added after the other two fields because getSign reads the parameters set so
        // far.
        setParam("ticket", getSign(getRequestParam(), SdkInfoConfig.server_md5_key));
    }

    @Override
    public String getDebugUrl() {
        return UrlConfig.DEBUG_URL + "v2/userNameExist.action";
    }

    @Override
    public String getReleaseUrl() {
        return UrlConfig.RELEASE_URL + "v2/userNameExist.action";
    }

    @Override
    public String getTAG() {
        return "UsernameExistHandler";
    }
}
