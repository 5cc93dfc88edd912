/*
 * Requests a new payment order from the server's createOrder.action endpoint and turns the reply
 * into an Order. The constructor only stores the purchase details. prepareRequestOther later adds
 * them to the request along with the current user id, game id, a millisecond timestamp and a fixed
 * paytype of google, then signs them as ticket. parseData reads state and code from the JSON reply
 * and builds an Order only when state is 1. The caller gets an entity with a code, a message from
 * CodeTransfer and, on success, the order.
 */
package com.brarorio.ast.hwsdk.http.handler.pay;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.http.BaseHttpHandler;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.ResponseEntity;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.Order;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateOrderHandler extends BaseHttpHandler {

    private String gold;
    private String yx;
    private String extra;
    private String serverId;
    private String roleId;
    private String currencyCode;
    private String money;
    private String item;
    private String oneTime;
    private String country;

    /**
     * The debug flag and callback go to BaseHttpHandler. Every other argument is kept as given for
     * prepareRequestOther to send.
     */
    public CreateOrderHandler(String yx, String serverId, String roleId,
                              String item, String currencyCode, String money,
                              String gold,String extra, String oneTime, String country,
                              boolean debug, HttpCallBack callBack) {
        super(debug, callBack);
        this.yx = yx;
        this.extra = extra;
        this.serverId = serverId;
        this.roleId = roleId;
        this.currencyCode = currencyCode;
        this.money = money;
        this.gold = gold;
        this.item = item;
        this.oneTime = oneTime;
        this.country = country;
    }

    @Override
    public ResponseEntity parseData(String response) {
        ResponseEntity responseEntity = new ResponseEntity();
        int code = 0;
        try {
            JSONObject jo = new JSONObject(response);
            // optInt gives 0 for a missing key, so a reply without state is treated as no order,
            // and a reply without code reports code 0.
            int state = jo.optInt("state");
            code = jo.optInt("code");
            if (state == 1) {
                JSONObject data = jo.optJSONObject("data");
                data.optString("token");
                String orderId = data.optString("orderId");
                String sign = data.optString("sign");
                Order order = new Order();
                order.setOrderId(orderId);
                // The amount comes from the money passed to the constructor, not from the reply.
                // For example, money "4.99" and reply data {"orderId":"A1","sign":"s"} give an
                // Order with id A1, amount 4.99 and sign s.
                order.setAmount(money);
                order.setSign(sign);
                responseEntity.setData(order);
            }
        } catch (JSONException e) {
            responseEntity.setCode(-2);
            responseEntity.setMsg(CodeTransfer.getErrorMsg(-2));
            code = -2;
        }

        // This runs after the catch too, so a parse failure keeps code -2 and its message.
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
        setParam("role", this.roleId);
        setParam("currencyCode", this.currencyCode);
        setParam("item", this.item);
        setParam("money", this.money);
        setParam("gold", this.gold);
        setParam("paytype", "google");
        setParam("ts", ts);
        setParam("yxSource", this.yx);
        setParam("extra", this.extra);
        setParam("oneTime", this.oneTime);
        setParam("country",country);
        // getSign receives the parameters gathered above plus the server key, so ticket is added
        // after every other field.
        setParam("ticket", getSign(getRequestParam(), SdkInfoConfig.server_md5_key));
    }

    @Override
    public String getDebugUrl() {
        return UrlConfig.DEBUG_URL + "createOrder.action";
    }

    @Override
    public String getReleaseUrl() {
        return UrlConfig.RELEASE_URL + "createOrder.action";
    }

    @Override
    public String getTAG() {
        return "CreateOrderHandler";
    }
}
