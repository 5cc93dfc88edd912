/*
 * Builds one HTTP request per call, sends it on a worker thread, and turns the reply into success
 * or failure callbacks. A subclass picks the endpoint through getDebugUrl or getReleaseUrl, chosen
 * once in the constructor. It fills parameters in prepareRequestOther and converts the reply body
 * in parseData. Each post or get starts from a fresh RequestParams, so setParam, getRequestParam
 * and getSign belong inside prepareRequestOther, where getSign signs only what was set before it.
 */
package com.brarorio.ast.hwsdk.http;

import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.http.util.AsyncHttpRequest;
import com.brarorio.ast.hwsdk.http.util.AsyncHttpResponseHandler;
import com.brarorio.ast.hwsdk.http.util.RequestParams;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.Md5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * Http基础类，封装了post get 参数设置 参数签名
 *
 */
public abstract class BaseHttpHandler {
    private String url;
    private RequestParams requestParams;
    private HttpCallBack httpCallBack;
    /**
     * Taken from the subclass's getTAG when the object is built; each shown subclass returns a
     * fixed string.
     */
    private String TAG = getTAG();

    /**
     * Shared by every request from this instance: a parsed code of 1 means success, any other code
     * means failure, and a null parse result produces no callback.
     */
    private AsyncHttpResponseHandler responseHandler = new AsyncHttpResponseHandler() {
        @Override
        public void onSuccess(String content) {
            ResponseEntity entity = parseData(content);
            if (httpCallBack != null && entity != null) {
                if (entity.getCode() == 1) {
                    httpCallBack.onSuccess(entity.getCode(), entity.getMsg(), entity.getData());
                } else {
                    httpCallBack.onFailure(entity.getCode(), entity.getMsg(), entity.getData());
                }
            }
        }

        @Override
        public void onFailure(int errorCode) {
            if (httpCallBack != null) {
                httpCallBack.onFailure(errorCode, CodeTransfer.getErrorMsg(errorCode), null);
            }
        }
    };

    public BaseHttpHandler(boolean debug, HttpCallBack callBack) {
        if (debug) {
            url = getDebugUrl();
        } else {
            url = getReleaseUrl();
        }
        httpCallBack = callBack;
    }

    /**
     * Each call starts its own thread, so callbacks run off the caller's thread.
     */
    public void post() {
        prepareRequest();
        LogUtils.i(TAG, "post url:" + url);
        new Thread(new AsyncHttpRequest(url, requestParams, responseHandler)).start();
    }

    public void get() {
        prepareRequest();
        LogUtils.i(TAG, "post url:" + url);
        new Thread(new AsyncHttpRequest(url, requestParams, "GET", responseHandler)).start();
    }

    public abstract ResponseEntity parseData(String content);

    public abstract void prepareRequestOther();

    public abstract String getDebugUrl();

    public abstract String getReleaseUrl();

    public abstract String getTAG();

    /**
     * Replacing the params each time keeps values from an earlier send out of this one.
     */
    private void prepareRequest() {
        requestParams = new RequestParams();
        prepareRequestOther();
    }

    /**
     * Null becomes an empty string; values are stored URL-encoded as UTF-8, e.g. "a b" becomes
     * "a+b".
     */
    protected void setParam(String key, Object value) {
        String v = value == null ? "" : value.toString();
        try {
            requestParams.put(key, URLEncoder.encode(v, "utf-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    protected Map<String, String> getRequestParam() {
        return requestParams.getUrlParam();
    }

    /**
     * Only values are joined, in key order, then the key is appended, and the string is
     * URL-decoded before hashing because setParam stored encoded values; e.g. {ts=5, gameId=7}
     * with key K hashes "75K".
     */
    protected String getSign(Map<String, String> map, String md5_key) {
        Map<String, String> sortedMap = new TreeMap<>();
        sortedMap.putAll(map);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : sortedMap.entrySet()) {
            sb.append(entry.getValue());
        }
        sb.append(md5_key);
        String bs = sb.toString();
        try {
            bs = URLDecoder.decode(bs, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return Md5Util.getMd5Str(bs);
    }

    /**
     * E.g. "en_US"; an empty country gives "en_".
     */
    protected String getLang() {
        Locale locale = Locale.getDefault();
        return locale.getLanguage() + "_" + locale.getCountry();
    }
}
