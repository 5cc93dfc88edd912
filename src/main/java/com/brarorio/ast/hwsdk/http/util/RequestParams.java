/*
 * Collects request parameters in insertion order and renders them as a query string.
 */
package com.brarorio.ast.hwsdk.http.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数，按加入顺序保存已经 URL 编码的值
 */
public class RequestParams {
    private final Map<String, String> urlParams = new LinkedHashMap<>();

    /**
     * A repeated key replaces its value but keeps its first position.
     */
    public void put(String key, String value) {
        urlParams.put(key, value);
    }

    public Map<String, String> getUrlParam() {
        return urlParams;
    }

    int getSize() {
        return urlParams.size();
    }

    /**
     * 日志请求带 from=log
     */
    String getFromParam() {
        return urlParams.get("from");
    }

    @Override
    public String toString() {
        // Joins entries with & and adds no encoding: a=1 then b=2 gives a=1&b=2.
        StringBuilder builder = new StringBuilder();
        for (Map.Entry<String, String> entry : urlParams.entrySet()) {
            if (builder.length() > 0) {
                builder.append('&');
            }
            builder.append(entry.getKey()).append('=').append(entry.getValue());
        }
        return builder.toString();
    }
}
