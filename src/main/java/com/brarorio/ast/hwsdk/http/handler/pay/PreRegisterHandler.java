/*
 * Reports a Google pre-registration purchase to googlePreReg.action. It sends the role and item
 * details of an order together with the purchase data and its signature in one signed request. The
 * current user id is read from AstGamePlatform when the request is prepared, not when the handler
 * is built. parseData only reads the reply's code and maps it to a message through CodeTransfer,
 * using -2 when the reply cannot be parsed as JSON. No data object is set on the entity.
 */
package com.brarorio.ast.hwsdk.http.handler.pay;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;

import org.json.JSONException;
import org.json.JSONObject;

public class PreRegisterHandler extends BaseHttpHandler {
    private static final String TAG = "PreRegisterHandler";
    private String serverId;
    private String roleId;
    private String money;
    private String extra;
    private String currencyCode;
    private String item;
    private String purchaseData;
    private String signature;
    private String yx;

    public PreRegisterHandler(String serverId, String roleId, String money,
                              String extra, String currencyCode, String item, String yx,
                              String purchaseData, String signature, boolean debug, HttpCallBack callBack) {
        super(debug, callBack);
        this.serverId = serverId;
        this.roleId = roleId;
        this.money = money;
        this.extra = extra;
        this.currencyCode = currencyCode;
        this.item = item;
        this.yx = yx;
        this.purchaseData = purchaseData;
        this.signature = signature;
    }

    @Override
    public ResponseEntity parseData(String response) {
        ResponseEntity responseEntity = new ResponseEntity();
        int code = 0;
        try {
            JSONObject jo = new JSONObject(response);
            // A reply without code counts as code 0.
            code = jo.optInt("code");
        } catch (JSONException e) {
            responseEntity.setCode(-2);
            responseEntity.setMsg(CodeTransfer.getErrorMsg(-2));
            code = -2;
        }

        // Runs after the catch too, so a parse failure is written again with the same -2 and its
        // message.
        responseEntity.setCode(code);
        responseEntity.setMsg(CodeTransfer.getErrorMsg(code));
        return responseEntity;
    }

    @Override
    public void prepareRequestOther() {
        long ts = System.currentTimeMillis();
        setParam("userId", AstGamePlatform.getInstance().getUserInfo().getUserId());
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("serverId", this.serverId);
        // The key here is roleId, while the order-creation request sends the same value as role.
        setParam("roleId", this.roleId);
        setParam("currencyCode", this.currencyCode);
        setParam("item", this.item);
        setParam("money", this.money);
        setParam("paytype", "google");
        setParam("ts", ts);
        setParam("yxSource", this.yx);
        setParam("extra", this.extra);
        setParam("purchaseData", this.purchaseData);
        // The signature passed to the constructor is sent under the key dataSignature.
        setParam("dataSignature", this.signature);
        // ticket signs the parameters added above with the server key, so it comes after them.
        setParam("ticket", getSign(getRequestParam(), SdkInfoConfig.server_md5_key));
    }

    @Override
    public String getDebugUrl() {
        return UrlConfig.DEBUG_URL + "googlePreReg.action";
    }

    @Override
    public String getReleaseUrl() {
        return UrlConfig.RELEASE_URL + "googlePreReg.action";
    }

    @Override
    public String getTAG() {
        return "PreRegisterHandler";
    }
}
