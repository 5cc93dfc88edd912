/*
 * Asks getPidOfDsf.action about a player, given pid, playerId and a list of outside account
 * entries. It also sends gameId, the device id and the language. Unlike the bind handlers, the
 * reply's "data" is kept as a raw JSONObject, and the message text comes from the server instead
 * of CodeTransfer. The request is timestamped and signed like the bind requests.
 */
package com.brarorio.ast.hwsdk.http.handler.invite;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPidOfDsfUserHandler extends BaseHttpHandler {

    private String pid;
    private String playerId;
    private List<String> dsfList;

    public GetPidOfDsfUserHandler(String pid, String playerId, List<String> dsfList, boolean debug, HttpCallBack httpCallBack) {
        super(debug, httpCallBack);
        this.pid = pid;
        this.playerId = playerId;
        this.dsfList = dsfList;
    }

    @Override
    public ResponseEntity parseData(String data) {
        ResponseEntity responseEntity = new ResponseEntity();
        try {
            JSONObject jsonObject = new JSONObject(data);
            int state = jsonObject.optInt("state");
            // getInt throws when "code" is missing or not numeric. Such a reply lands in the catch
            // and reports -2, where the bind handlers' optInt would quietly give 0.
            int errorCode = jsonObject.getInt("code");
            responseEntity.setCode(errorCode);
            responseEntity.setMsg(jsonObject.optString("message"));
            // Any state other than 0 attaches the data object. A missing state reads as 0 and
            // attaches nothing, and "data" may itself be null if absent.
            if (state != 0) {
                JSONObject dataJson = jsonObject.optJSONObject("data");
                responseEntity.setData(dataJson);
            }
        } catch (JSONException e) {
            // On a parse failure the server message is replaced by the CodeTransfer text for -2.
            responseEntity.setCode(-2);
            responseEntity.setMsg(CodeTransfer.getErrorMsg(-2));
        }
        return responseEntity;
    }

    @Override
    public void prepareRequestOther() {
        setParam("pid", pid);
        setParam("playerId", playerId);
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("device", SdkInfoConfig.deviceId);
        setParam("dsfList", dsfList);
        setParam("lang", getLang());
        setParam("ts", System.currentTimeMillis());
        // The ticket covers the dsfList, lang and ts set above, so new parameters belong before
        // this line.
        setParam("ticket", getSign(getRequestParam(), SdkInfoConfig.server_md5_key));
    }

    @Override
    public String getDebugUrl() {
        return UrlConfig.DEBUG_URL + "getPidOfDsf.action";
    }

    @Override
    public String getReleaseUrl() {
        return UrlConfig.RELEASE_URL + "getPidOfDsf.action";
    }

    @Override
    public String getTAG() {
        return "GetPidOfDsfUserHandler";
    }
}
