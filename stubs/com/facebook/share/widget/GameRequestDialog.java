// Stand-in for the Facebook SDK's GameRequestDialog (no Facebook app or server here). Showing it
// starts the Facebook request screen for a result (GAME_REQUEST_CODE) with the message and the
// chosen recipients in its extras; the result Intent gives the request id (EXTRA_REQUEST_ID) and
// the friends it went to (EXTRA_RECIPIENTS).
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog {
    public static final String ACTION_GAME_REQUEST = "com.facebook.share.GAME_REQUEST";
    public static final String EXTRA_MESSAGE = "message";
    public static final String EXTRA_REQUEST_ID = "request";
    public static final String EXTRA_RECIPIENTS = "to";

    private final Activity activity;

    public GameRequestDialog(Activity activity) {
        this.activity = activity;
    }

    public static final class Result {
        private final String requestId;
        private final List<String> recipients;

        Result(String requestId, List<String> recipients) {
            this.requestId = requestId;
            this.recipients = recipients;
        }

        public String getRequestId() {
            return requestId;
        }

        public List<String> getRequestRecipients() {
            return recipients;
        }
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.GAME_REQUEST_CODE, callback,
                new CallbackManagerImpl.ResultReader<Result>() {
                    @Override
                    public Result read(Intent data) {
                        List<String> to = data.getStringArrayListExtra(EXTRA_RECIPIENTS);
                        return new Result(data.getStringExtra(EXTRA_REQUEST_ID), to == null ? new ArrayList<String>() : to);
                    }
                });
    }

    public void show(GameRequestContent content) {
        Intent intent = new Intent(ACTION_GAME_REQUEST).putExtra(EXTRA_MESSAGE, content.getMessage())
                .putStringArrayListExtra(EXTRA_RECIPIENTS, new ArrayList<>(content.getRecipients()));
        CallbackManagerImpl.startForResult(activity, intent, CallbackManagerImpl.GAME_REQUEST_CODE);
    }
}
