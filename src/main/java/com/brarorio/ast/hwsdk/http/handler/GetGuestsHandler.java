/*
 * Asks the getGuests endpoint for the guest accounts of this game and device, with a timestamped,
 * signed request. A reply with nonzero state yields a list of UserInfo as data. The reply's code
 * field still decides success or failure.
 */
package com.brarorio.ast.hwsdk.http.handler;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;
import com.brarorio.ast.hwsdk.pojo.UserInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取游客账号请求
 *
 */
public class GetGuestsHandler extends BaseHttpHandler {

    public GetGuestsHandler(boolean debug, HttpCallBack callBack) {
        super(debug, callBack);
    }

    @Override
    public ResponseEntity parseData(String content) {
        ResponseEntity entity = new ResponseEntity();
        try {
            JSONObject jsonObject = new JSONObject(content);
            int state = jsonObject.optInt("state");
            int code = jsonObject.optInt("code");
            entity.setCode(code);
            entity.setMsg(CodeTransfer.getErrorMsg(code));
            // With state 0 no data is set, so a success callback can carry null data.
            if (state != 0) {
                JSONArray array = jsonObject.optJSONArray("data");
                List<UserInfo> users = new ArrayList<UserInfo>();
                UserInfo user;
                JSONObject item;
                // Each array element becomes one UserInfo; missing strings become empty, ts
                // becomes 0 and hasPwd false.
                for (int i = 0; i < array.length(); i++) {
                    item = array.getJSONObject(i);
                    user = new UserInfo();
                    user.setUserId(item.optString("userId"));
                    user.setUniqueId(item.optString("uniqueId"));
                    user.setToken(item.optString("accessToken"));
                    user.setSign(item.optString("sign"));
                    user.setTs(item.optLong("ts"));
                    user.setHasPwd(item.optBoolean("hasPwd"));
                    user.setZone(item.optString("zone"));
                    users.add(user);
                }
                entity.setData(users);
            }
        } catch (JSONException e) {
            entity.setCode(-2);
            entity.setMsg(CodeTransfer.getErrorMsg(-2));
        }

        return entity;
    }

    @Override
    public void prepareRequestOther() {
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("device", SdkInfoConfig.deviceId);
        setParam("gaid", SdkInfoConfig.gaid);
        setParam("ts", System.currentTimeMillis());
        // The signature covers gameId, device, gaid and ts, so it must come after them.
        setParam("ticket", getSign(getRequestParam(), SdkInfoConfig.server_md5_key));
    }

    @Override
    public String getDebugUrl() {
        return UrlConfig.DEBUG_URL + "getGuests.action";
    }

    @Override
    public String getReleaseUrl() {
        return UrlConfig.RELEASE_URL + "getGuests.action";
    }

    @Override
    public String getTAG() {
        return "GetGuestsHandler";
    }
}
