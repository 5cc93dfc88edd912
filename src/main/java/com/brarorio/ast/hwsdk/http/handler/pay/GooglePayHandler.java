/*
 * Sends a completed Google Play purchase, its signature, an appsflyer id and the device gaid to
 * googlePay.action. prepareRequestOther builds the request with a timestamp and a signed ticket.
 * parseData keeps only the reply's code and the CodeTransfer message for it, using -2 when the
 * reply is not JSON.
 */
package com.brarorio.ast.hwsdk.http.handler.pay;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class GooglePayHandler extends BaseHttpHandler {
    private String purchaseData;
    private String dataSignature;
    private String appsflyer_id;

    public GooglePayHandler(String purchaseData, String dataSignature, String appsflyer_id, Boolean debug, HttpCallBack callBack) {
        super(debug, callBack);
        this.purchaseData = purchaseData;
        this.dataSignature = dataSignature;
        this.appsflyer_id = appsflyer_id;
    }

    @Override
    public ResponseEntity parseData(String response) {
        ResponseEntity responseEntity = new ResponseEntity();
        int code = 0;
        try {
            JSONObject jo = new JSONObject(response);
            // Only code is read. A reply without it yields 0, and nothing is placed in the
            // entity's data.
            code = jo.optInt("code");
        } catch (JSONException e) {
            responseEntity.setCode(-2);
            responseEntity.setMsg(CodeTransfer.getErrorMsg(-2));
            code = -2;
        }


        // Reached after the catch as well, so a parse failure still ends with code -2 and its
        // message.
        responseEntity.setCode(code);
        responseEntity.setMsg(CodeTransfer.getErrorMsg(code));
        return responseEntity;
    }

    @Override
    public void prepareRequestOther() {
        long ts = System.currentTimeMillis();
        setParam("purchaseData", purchaseData);
        setParam("dataSignature", dataSignature);
        setParam("gameId", SdkInfoConfig.gameId);
        setParam("appsflyerId", appsflyer_id);
        setParam("gaid", SdkInfoConfig.gaid);
        setParam("ts", ts);
        // The ticket is computed from the parameters set before this line together with the server
        // key.
        setParam("ticket", getSign(getRequestParam(), SdkInfoConfig.server_md5_key));
        setParam("dataSignature", dataSignature);
    }


    @Override
    public String getDebugUrl() {
        return UrlConfig.DEBUG_URL + "googlePay.action";
    }

    @Override
    public String getReleaseUrl() {
        return UrlConfig.RELEASE_URL + "googlePay.action";
    }

    @Override
    public String getTAG() {
        return "GooglePayHandler";
    }
}
