/*
 * Holds one parsed server reply: code, message and an untyped data payload; msg and data stay null
 * until set.
 */
package com.brarorio.ast.hwsdk.http;

/**
 * 解析后的服务端结果；code 为 1 表示成功，未设置时为 0
 */
public class ResponseEntity {
    private int code;
    private String msg;
    private Object data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
