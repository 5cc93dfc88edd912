/*
 * Both callbacks do nothing by default, so callers override only what they need.
 */
package com.brarorio.ast.hwsdk.http;

public abstract class HttpCallBack {

    public void onSuccess(int code, String message, Object data) {

    }

    public void onFailure(int code, String message, Object data) {

    }

}
