/*
 * Runs one HTTP request as a Runnable, meant to execute off the caller's thread. run notifies the
 * handler of the start, sends the request through HttpUtil by GET or POST, passes the ResponseBody
 * to the handler, then notifies it of the finish. The handler may be null, in which case the
 * request is still sent and its result is dropped.
 */
package com.brarorio.ast.hwsdk.http.util;

/**
 * 发送异步请求
 */
public class AsyncHttpRequest implements Runnable {

    private RequestParams requestParams;
    private String url;
    private String httpMethod;

    private AsyncHttpResponseHandler asyncHttpResponseHandler;

    public AsyncHttpRequest(String url, RequestParams requestParams, String httpMethod,
            AsyncHttpResponseHandler asyncHttpResponseHandler) {
        this.url = url;
        this.requestParams = requestParams;
        this.httpMethod = httpMethod;
        this.asyncHttpResponseHandler = asyncHttpResponseHandler;
    }


    public AsyncHttpRequest(String url,RequestParams requestParams, AsyncHttpResponseHandler responseHandler) {
        this.url = url;
        this.requestParams = requestParams;

        this.httpMethod = "POST";
        this.asyncHttpResponseHandler = responseHandler;
    }


    @Override
    public void run() {
        if (asyncHttpResponseHandler != null) {
            asyncHttpResponseHandler.sendStartMessage();
        }
        sendRequest();
        if (asyncHttpResponseHandler != null) {
            asyncHttpResponseHandler.sendFinishMessage();
        }
    }


    private void sendRequest() {
        ResponseBody result = null;
        // Only the exact uppercase string GET selects GET; any other value, including null or
        // lowercase get, falls through to POST.
        if ("GET".equals(httpMethod)) {
            result = HttpUtil.sendByGet(url, requestParams);
        } else {
            result = HttpUtil.sendByPost(url, requestParams);
        }
        if (asyncHttpResponseHandler != null)
            asyncHttpResponseHandler.sendResponseMessage(result);
    }

}
