/*
 * Carries one HTTP exchange's status code and body text between the http utility classes.
 */
package com.brarorio.ast.hwsdk.http.util;

/**
 * HTTP 结果：状态码（未收到时为 null）和响应内容
 */
class ResponseBody {
    private Integer responseCode;
    private String result;

    Integer getResponseCode() {
        return responseCode;
    }

    /**
     * Takes a primitive, so once set the code can no longer go back to null.
     */
    void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    String getResult() {
        return result;
    }

    void setResult(String result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "ResponseBody{responseCode=" + responseCode + ", result=" + result + "}";
    }
}
