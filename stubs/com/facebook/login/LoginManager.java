// Stand-in for the Facebook SDK's LoginManager (no Facebook app or server here). Logging in starts
// the Facebook login screen for a result (request code LOGIN_REQUEST_CODE); the result Intent
// names the account in EXTRA_USER_ID and EXTRA_NAME, and the login makes it the current token,
// granted the permissions that the login asked for.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.ArrayList;
import java.util.Collection;

public class LoginManager {
    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";
    public static final String EXTRA_USER_ID = "user_id";
    public static final String EXTRA_NAME = "name";
    private static final long TOKEN_LIFETIME = 60L * 24 * 3600 * 1000;
    private static final LoginManager INSTANCE = new LoginManager();
    private ArrayList<String> requested = new ArrayList<>();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE, callback,
                new CallbackManagerImpl.ResultReader<LoginResult>() {
                    @Override
                    public LoginResult read(Intent data) {
                        AccessToken token = new AccessToken(data.getStringExtra(EXTRA_USER_ID),
                                data.getStringExtra(EXTRA_NAME), System.currentTimeMillis() + TOKEN_LIFETIME, requested);
                        AccessToken.setCurrentAccessToken(token);
                        return new LoginResult(token);
                    }
                });
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        // Takes any permission; the SDK throws when a publish permission is passed to a read
        // login.
        logInWithPublishPermissions(activity, permissions);
    }

    public void logInWithPublishPermissions(Activity activity, Collection<String> permissions) {
        requested = permissions == null ? new ArrayList<String>() : new ArrayList<>(permissions);
        Intent intent = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", requested);
        CallbackManagerImpl.startForResult(activity, intent, CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }
}
