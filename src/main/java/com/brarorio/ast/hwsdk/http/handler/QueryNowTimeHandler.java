/*
 * Queries the queryTime endpoint for one user in this game. The code and message are taken
 * straight from the reply, and the code alone picks success or failure. No data is set, so callers
 * receive only the code and message.
 */
package com.brarorio.ast.hwsdk.http.handler;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 查询Server时间请求
 *
 */
public class QueryNowTimeHandler extends BaseHttpHandler {
    /**
     * Read when the request is prepared; a null id is sent as an empty string.
     */
    private String userId ;

    public QueryNowTimeHandler(String userId, boolean debug, HttpCallBack callBack) {
        super(debug, callBack);
        this.userId = userId;
    }

    @Override
    public ResponseEntity parseData(String content) {
        ResponseEntity entity = new ResponseEntity();
        try {
            JSONObject jsonObject = new JSONObject(content);
            // A missing code reads as 0, which is reported as failure, and a missing message as an
            // empty string.
            int code = jsonObject.optInt("code");
            String msg = jsonObject.optString("message");
            entity.setCode(code);
            entity.setMsg(msg);
        } catch (JSONException e) {
            entity.setCode(-2);
            entity.setMsg(CodeTransfer.getErrorMsg(-2));
        }

        return entity;
    }

    @Override
    public void prepareRequestOther() {
        setParam("userId", userId);
        setParam("gameId", SdkInfoConfig.gameId);
    }

    @Override
    public String getDebugUrl() {
        return UrlConfig.DEBUG_URL + "queryTime.action";
    }

    @Override
    public String getReleaseUrl() {
        return UrlConfig.RELEASE_URL + "queryTime.action";
    }

    @Override
    public String getTAG() {
        return "QueryNowTimeHandler";
    }
}
