/*
 * Order returned by the server, holding its id, amount and sign as strings; only the order id can
 * be read back through this class.
 */
package com.brarorio.ast.hwsdk.pojo;

/**
 * 服务端生成的订单
 */
public class Order {
    private String orderId;
    private String amount;
    private String sign;

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
