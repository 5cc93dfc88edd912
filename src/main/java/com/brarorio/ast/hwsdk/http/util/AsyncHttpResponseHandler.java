/*
 * Turns a ResponseBody produced on a worker thread into onSuccess or onFailure callbacks on the
 * thread that built the handler. sendResponseMessage classifies the result and posts a message,
 * and MyHandler receives it on that thread's Looper and calls the overridable hooks. Subclasses
 * override onSuccess and onFailure to get results.
 */
package com.brarorio.ast.hwsdk.http.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.brarorio.ast.hwsdk.util.LogUtils;

public class AsyncHttpResponseHandler {
    private static final String TAG = "AsyncHttpResponseHandler";
    private Handler handler;

    protected AsyncHttpResponseHandler() {
        // The Handler binds to the constructing thread's Looper; with no Looper it stays null and
        // the send methods below skip every callback.
        if (Looper.myLooper() != null) {
            handler = new MyHandler(this);
        }
    }

    static class MyHandler extends Handler {
        private AsyncHttpResponseHandler httpResponseHandler;

        MyHandler(AsyncHttpResponseHandler httpResponseHandler) {
            this.httpResponseHandler = httpResponseHandler;
        }

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                // What 0 is success; a null body is passed on as an empty string.
                case 0:
                    if (msg.obj == null) {
                        httpResponseHandler.handlerSuccessMessage("");
                    } else {
                        httpResponseHandler.handlerSuccessMessage((String) msg.obj);
                    }
                    break;
                // What 1 is failure; onFailure receives the fixed code 4 whatever the status was,
                // and the status carried in obj is only logged.
                case 1:
                    httpResponseHandler.handlerFailureMessage(4);
                    if (msg.obj != null) {
                        Log.i(TAG, "" + msg.obj);
                    }
                    break;
            }
        }
    }

    private void handlerFailureMessage(int responseCode) {
        onFailure(responseCode);
    }

    private void handlerSuccessMessage(String result) {
        onSuccess(result);
    }

    public void onSuccess(String result) {
    }

    public void onFailure(int responseCode) {

    }

    void sendStartMessage() {

    }

    void sendFinishMessage() {

    }


    void sendResponseMessage(ResponseBody result) {
        if (result == null) {
            // A null result reaches the failure path with no status object attached.
            sendFailureMessage(null);
            return;
        }
        LogUtils.i(TAG, result.toString());
        Integer responseCode = result.getResponseCode();
        String realResult = result.getResult();
        // A missing status, a local error (negative) or any status of 300 or above counts as
        // failure, so 3xx redirects fail too.
        if (responseCode == null || responseCode < 0 || responseCode >= 300) {
            sendFailureMessage(result);
        } else {
            sendSuccessMessage(realResult);
        }
    }

    private void sendSuccessMessage(String result) {
        if (handler != null) {
            // Example: status 200 with body ok posts what 0 carrying ok, which arrives later on
            // the Looper thread as onSuccess("ok").
            handler.sendMessage(handler.obtainMessage(0, result));
        }
    }

    private void sendFailureMessage(ResponseBody result) {
        if (handler != null) {
            handler.sendMessage(handler.obtainMessage(1, result == null ? null : result.getResponseCode()));
        }
    }


}
