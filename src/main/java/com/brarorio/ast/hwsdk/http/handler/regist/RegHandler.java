/*
 * Registers an account through v2/commonRegist.action and turns a successful reply into a
 * UserInfo. One constructor takes only a username and password; the other also takes a name and id
 * card. prepareRequestOther sends these with the device id, game id, id flag, a timestamp string
 * and a ticket. parseData branches on the reply's state: 0 keeps the server message, while any
 * other value builds the user from data, including linked third-party entries when isBinded is 1.
 * Unlike the other handlers, the entity's message comes from the reply rather than CodeTransfer,
 * except on parse failures.
 */
package com.brarorio.ast.hwsdk.http.handler.regist;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;
import com.brarorio.ast.hwsdk.pojo.DsfInfo;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.LogUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegHandler extends BaseHttpHandler {
    private String username;
    private String password;
    private String name;
    private String idCard;

    /**
     * With this constructor, name and idCard stay null and are passed to setParam as null.
     */
    public RegHandler(String username, String password, boolean debug, HttpCallBack callBack) {
        super(debug, callBack);
        this.username = username;
        this.password = password;
    }
    public RegHandler(String username, String password, String name, String idCard, boolean debug, HttpCallBack callBack) {
        super(debug, callBack);
        this.username = username;
        this.password = password;
        this.name = name;
        this.idCard = idCard;
    }


    @Override
    public ResponseEntity parseData(String response) {
        ResponseEntity responseEntity = new ResponseEntity();
        int code = 0;
        String msg = "";
        try {
            JSONObject jo = new JSONObject(response);
            int state = 0;
            // isNull is true for a missing key or a JSON null, so both leave state and code at 0.
            // A present but non-numeric value makes getInt throw, which ends in code -2.
            if (!jo.isNull("state")) {
                state = jo.getInt("state");
            }
            if (!jo.isNull("code")) {
                code = jo.getInt("code");
            }
            // On failure the server's message becomes the entity's message, when a "data" object
            // carries one.
            if (state == 0) {
                JSONObject data = jo.optJSONObject("data");
                msg = data == null ? msg : data.optString("message");
            }else{
                JSONObject data = jo.optJSONObject("data");
                UserInfo userInfo = new UserInfo();
                userInfo.setUserId(data.optString("userId"));
                userInfo.setUniqueId(data.optString("uniqueId"));
                userInfo.setToken(data.optString("accessToken"));
                userInfo.setSign(data.optString("sign"));
                userInfo.setTs(data.optLong("ts"));
                userInfo.setZone(data.optString("zone"));
                int isBinded = data.optInt("isBinded");
                if (isBinded == 1) {
                    userInfo.setBinded(true);
                    // Each dsfInfos element becomes a DsfInfo. For example,
                    // [{"nickname":"n","type":"t","dsfUid":"9"}] adds one entry with nickname n,
                    // type t and id 9.
                    JSONArray dsfInfos = data.optJSONArray("dsfInfos");
                    for(int i = 0; i < dsfInfos.length(); i++){
                        JSONObject jsonObject = dsfInfos.getJSONObject(i);
                        DsfInfo dsfInfo = new DsfInfo();
                        dsfInfo.setNickname(jsonObject.optString("nickname"));
                        dsfInfo.setType(jsonObject.optString("type"));
                        dsfInfo.setDsfId(jsonObject.optString("dsfUid"));
                        userInfo.getDsfInfos().add(dsfInfo);
                    }
                } else {
                    userInfo.setBinded(false);
                }
                responseEntity.setData(userInfo);
            }
        } catch (JSONException e) {
            LogUtils.e(getTAG(), "parseData", e);
            // A parse error anywhere, including inside the dsfInfos loop, drops any UserInfo built
            // so far, because setData is never reached.
            code = -2;
            msg = CodeTransfer.getErrorMsg(-2);
        }
        responseEntity.setCode(code);
        responseEntity.setMsg(msg);
        return responseEntity;
    }

    @Override
    public void prepareRequestOther() {
        long ts = System.currentTimeMillis();
        setParam("mac", "");
        setParam("idfa", "");
        setParam("openudid",SdkInfoConfig.deviceId);
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("username", this.username);
        setParam("password", this.password);
        setParam("name", this.name);
        setParam("idCard", this.idCard);
        setParam("flag", SdkInfoConfig.idFlag);
        // The timestamp is sent as a decimal string here, whereas the pay handlers pass the long
        // itself.
        setParam("ts", ts+"");
        setParam("ticket", getSign(getRequestParam(), SdkInfoConfig.server_md5_key));
    }

    @Override
    public String getDebugUrl() {
        return UrlConfig.DEBUG_URL + "v2/commonRegist.action";
    }

    @Override
    public String getReleaseUrl() {
        return UrlConfig.RELEASE_URL + "v2/commonRegist.action";
    }

    @Override
    public String getTAG() {
        return "RegHandler";
    }
}
