/*
 * Binds the signed-in game account to a Facebook identity. onCreate shows a blocking loading
 * dialog, logs out any live Facebook session and starts a fresh Facebook login; the login result
 * comes back through onActivityResult into the CallbackManager. On login success, getUserInfo
 * fetches the user's Facebook id and name with a Graph "me" request, and goBind posts them to the
 * server through BindDsfHandler. The server result is saved as the current account, sent to both
 * bind listeners held by AstGamePlatform and logged as an event, and then the activity finishes.
 * Login cancel or error only tells BindDsfListener before finishing.
 */
package com.brarorio.ast.hwsdk.activity.bind;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.bind.BindDsfHandler;
import com.brarorio.ast.hwsdk.listener.BindDsfCallbackListerner;
import com.brarorio.ast.hwsdk.listener.BindDsfListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.GameAccount;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.EventUtil;
import com.brarorio.ast.hwsdk.util.GameUtils;
import com.brarorio.ast.hwsdk.util.LogUtils;

import org.json.JSONObject;

public class FacebookBindActivity extends BaseActivity {



    /**
     * Created in onCreate before login starts and fed by onActivityResult; without that
     * forwarding, the FacebookCallback registered below never fires.
     */
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Drops saved fragment state so a recreated activity does not restore support fragments
        // from an earlier instance; the rest of onCreate rebuilds the UI and restarts the login
        // anyway.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        // The current game user is read first because the "start" event is recorded against its id
        // before any Facebook work.
        UserInfo userInfo = AstGamePlatform.getInstance().getUserInfo();
        //事件记录
        EventUtil.log("bind", userInfo.getUserId(), "facebook","", "start");
        LayoutInflater inflate = LayoutInflater.from(this.getApplicationContext());
        View view = inflate.inflate(getResIdByName(this.getApplicationContext(),"layout","ast_mob_sdk_dialogview"), null);
        LinearLayout group = (LinearLayout) view.findViewById(getResIdByName(this.getApplicationContext(),"id","ast_mob_sdk_dialog_view"));
        ImageView imageView = (ImageView) view.findViewById(getResIdByName(this.getApplicationContext(),"id","ast_mob_sdk_loading_img"));
        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(),getResIdByName(this.getApplicationContext(),"anim","ast_mob_sdk_loading_animation"));
        imageView.startAnimation(animation);
        // This dialog is the only visible UI of the activity; its content is added 500 pixels wide
        // and as tall as the layout needs.
        dialog = new Dialog(this,getResIdByName(this.getApplicationContext(),"style","ast_mob_sdk_loading_FullHeightDialog"));
        dialog.setCancelable(false);
        dialog.addContentView(group, new LinearLayout.LayoutParams(500,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
        // Called after setCancelable(false), this makes Dialog cancelable again, so a touch
        // outside or a back press cancels the dialog and the listener below finishes the activity
        // without telling any bind listener.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        TextView textView = (TextView) group.findViewById(getResIdByName(this.getApplicationContext(),"id","ast_mob_sdk_loading_info"));
        textView.setText(getStringByName(this.getApplicationContext(),"please_wait"));
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // A stored token that has not expired is logged out, so the login below asks for an
        // account instead of reusing the previous session.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn ) {
            LoginManager.getInstance().logOut();
        }
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Login only yields a token; the id and name to bind still come from the Graph
                // request in getUserInfo.
                getUserInfo(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {
                // Cancel and error report only to BindDsfListener, with status -1;
                // BindDsfCallbackListerner is not told on these paths.
                BindDsfListener bindDsfListener = AstGamePlatform.getInstance().getBindDsfListener();
                if (bindDsfListener != null) {
                    bindDsfListener.bindFail(-1,getStringByName(getApplicationContext(),"bind_cancel"));
                }
                finish();
            }

            @Override
            public void onError(FacebookException e) {
                BindDsfListener bindDsfListener = AstGamePlatform.getInstance().getBindDsfListener();
                if (bindDsfListener != null) {
                    bindDsfListener.bindFail(-1,getStringByName(getApplicationContext(),"fb_error"));
                }
                LogUtils.e(TAG, e.getMessage(), e);
                EventUtil.errorLog("facebookBindException", e);
                finish();
            }
        });

        // Launches the Facebook login UI; its result returns via onActivityResult, which must
        // reach callbackManager for the callback above to run.
        LoginManager.getInstance().logInWithPublishPermissions(
                this,
                null);
    }


    /**
     * Asks the Graph API for the token owner's profile and, once the asynchronous request
     * completes, passes its "id" and "name" fields to goBind.
     */
    private void getUserInfo(AccessToken token) {
        final GraphRequest request = GraphRequest.newMeRequest(
                token,
                new GraphRequest.GraphJSONObjectCallback() {

                    @Override
                    public void onCompleted(JSONObject object,
                                            GraphResponse response) {
                        // With a null object no bind starts and no listener is told; the activity
                        // stays open behind the dialog until the dialog is cancelled.
                        if (object != null) {
                            LogUtils.i(TAG, object.toString());

                            // optString returns an empty string for a missing field instead of
                            // throwing, so goBind can receive an empty id or name.
                            String name = object.optString("name");
                            String facebookId = object.optString("id");

                            goBind(facebookId, name);

                        }
                    }
                });
        request.executeAsync();
    }


    /**
     * 这里可以绑定账号
     *
     * @param facebookId 绑定的账号facebookId
     * @param name    绑定的账号名字
     */
    private void goBind(final String facebookId, final String name) {
        // The handler carries the Facebook id, the display name, the platform tag "facebook" and
        // the debug flag; its HttpCallBack decides the outcome, and both branches end the
        // activity.
        BindDsfHandler bindDsfHandler = new BindDsfHandler(facebookId, name, "facebook", SdkInfoConfig.isDebugMode, new HttpCallBack() {
            @Override
            public void onSuccess(int status, String msg, Object result) {
                // The result object is cast to UserInfo, so the handler must deliver a UserInfo on
                // success; it becomes both the saved account and the platform's current user.
                UserInfo allinManUserInfo = (UserInfo) result;
                GameAccount gameAccount = new GameAccount(1,allinManUserInfo.getUserId(),allinManUserInfo.getUsername(),"",allinManUserInfo.getToken());
                // Persists the returned id, username and token as a GameAccount before the
                // platform's in-memory user is replaced on the next line.
                GameUtils.saveAccountInfo(FacebookBindActivity.this,gameAccount);
                AstGamePlatform.getInstance().setUserInfo(allinManUserInfo);
                BindDsfListener bindDsfListener = AstGamePlatform.getInstance().getBindDsfListener();
                if (bindDsfListener != null) {
                    bindDsfListener.bindSuccess(status,allinManUserInfo);
                }
                BindDsfCallbackListerner bindDsfCallbackListerner = AstGamePlatform.getInstance().getBindDsfCallbackListerner();
                if (bindDsfCallbackListerner != null) {
                    bindDsfCallbackListerner.bindSuccess(status,allinManUserInfo);
                }
                //事件记录
                EventUtil.log("bind", allinManUserInfo.getUserId(), "facebook",facebookId, "success");
                finish();
            }

            @Override
            public void onFailure(int status, String msg, Object result) {
                BindDsfListener bindDsfListener = AstGamePlatform.getInstance().getBindDsfListener();
                if (bindDsfListener != null) {
                    bindDsfListener.bindFail(status,msg);
                }
                BindDsfCallbackListerner bindDsfCallbackListerner = AstGamePlatform.getInstance().getBindDsfCallbackListerner();
                if (bindDsfCallbackListerner != null) {
                    bindDsfCallbackListerner.bindFail(status,msg);
                }
                //事件记录
                EventUtil.log("bind", AstGamePlatform.getInstance().getUserInfo().getUserId(), "facebook",facebookId, "failed");
                finish();
            }
        });

        bindDsfHandler.post();

        //注销facebook
        LoginManager.getInstance().logOut();
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands login results to the Facebook SDK first; this is what triggers the onSuccess,
        // onCancel or onError registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
