/*
 * Binds the signed-in game account to a LINE identity. onCreate shows a loading dialog and
 * launches LINE login with the profile scope, using SdkInfoConfig's channel id and request code.
 * onActivityResult reads the LineLoginResult; when login succeeded with a credential, bindLine
 * posts the LINE user id and display name to the server through BindDsfHandler. Server success
 * saves the returned UserInfo as the current account and notifies both bind listeners, and server
 * failure passes its status and message to both. Login cancel or failure reports only to
 * BindDsfListener.
 */
package com.brarorio.ast.hwsdk.activity.bind;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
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

import java.util.Arrays;

public class LineBindActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        //事件记录
        EventUtil.log("bind", AstGamePlatform.getInstance().getUserInfo().getUserId(), "line","", "start");
        LayoutInflater inflate = LayoutInflater.from(this.getApplicationContext());
        View view = inflate.inflate(getResIdByName(this.getApplicationContext(),"layout","ast_mob_sdk_dialogview"), null);
        LinearLayout group = (LinearLayout) view.findViewById(getResIdByName(this.getApplicationContext(),"id","ast_mob_sdk_dialog_view"));
        ImageView imageView = (ImageView) view.findViewById(getResIdByName(this.getApplicationContext(),"id","ast_mob_sdk_loading_img"));
        Animation animation = AnimationUtils.loadAnimation(this.getApplicationContext(),getResIdByName(this.getApplicationContext(),"anim","ast_mob_sdk_loading_animation"));
        imageView.startAnimation(animation);
        dialog = new Dialog(this,getResIdByName(this.getApplicationContext(),"style","ast_mob_sdk_loading_FullHeightDialog"));
        dialog.setCancelable(false);
        dialog.addContentView(group, new LinearLayout.LayoutParams(500,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
        // Because this follows setCancelable(false), Dialog treats the dialog as cancelable again,
        // so outside taps or back cancel it and the listener finishes the activity.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        TextView textView = (TextView) group.findViewById(getResIdByName(this.getApplicationContext(),"id","ast_mob_sdk_loading_info"));
        textView.setText(getStringByName(this.getApplicationContext(),"please_wait"));
        try {
            // The profile scope is what fills getLineProfile() with the user id and display name
            // that bindLine and the log call read later.
            Intent loginIntent = LineLoginApi.getLoginIntent(
                    view.getContext(),
                    SdkInfoConfig.LINE_CHANNEL_ID,
                    new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE))
                            .build());
            // The result returns to onActivityResult, which processes only request code 1, so
            // SdkInfoConfig.REQUEST_CODE has to equal 1 for a login result to be handled.
            startActivityForResult(loginIntent, SdkInfoConfig.REQUEST_CODE);
        }catch (Exception ex){
            Log.e("ERROR", ex.toString());
        }

    }


    /**
     * 绑定Line账号
     *
     * @param loginResult  登录的账号信息
     */
    private void bindLine(LineLoginResult loginResult) {
        // Both the id and the display name are read from the LINE profile of the login result and
        // sent with the platform tag "line".
        BindDsfHandler bindDsfHandler = new BindDsfHandler(loginResult.getLineProfile().getUserId(), loginResult.getLineProfile().getDisplayName(), "line", SdkInfoConfig.isDebugMode, new HttpCallBack() {
            @Override
            public void onSuccess(int status, String msg, Object result) {
                UserInfo allinManUserInfo = (UserInfo) result;
                GameAccount gameAccount = new GameAccount(1,allinManUserInfo.getUserId(),allinManUserInfo.getUsername(),"",allinManUserInfo.getToken());
                // Persists the server's user id, username and token as a GameAccount before the
                // platform's current user is replaced.
                GameUtils.saveAccountInfo(LineBindActivity.this,gameAccount);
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
                EventUtil.log("bind", allinManUserInfo.getUserId(), "line",gameAccount.getUserId(), "success");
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
                EventUtil.log("bind", AstGamePlatform.getInstance().getUserInfo().getUserId(), "line",loginResult.getLineProfile().getUserId(), "failed");
            }
        });

        bindDsfHandler.post();
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode, Intent data) {
        super.onActivityResult(requestCode, responseCode, data);
        // Any other request code returns before finish(), leaving the activity and its dialog
        // open.
        if (requestCode != 1) {
            Log.e("ERROR", "Unsupported Request");
            return;
        }

        LineLoginResult loginResult = LineLoginApi.getLoginResultFromIntent(data);
        BindDsfListener bindDsfListener = AstGamePlatform.getInstance().getBindDsfListener();
        // The response code picks the outcome. SUCCESS with a credential binds. SUCCESS without
        // one, and CANCEL, report "bind_cancel". Any other code reports "bind_fail". Each report
        // goes to BindDsfListener only, with status -1.
        switch (loginResult.getResponseCode()) {
            case SUCCESS:
                // A successful code without a credential is reported as a cancel, and no bind
                // request is sent.
                if(loginResult.getLineCredential() !=null){
                    bindLine(loginResult);
                    // Logged after bindLine has built and posted its request from the same
                    // profile.
                    Log.i("lineLgin_profile",loginResult.getLineProfile().toString());
                }else {
                    if (bindDsfListener != null) {
                        bindDsfListener.bindFail(-1,getStringByName(getApplicationContext(),"bind_cancel"));
                    }
                }
                break;
            case CANCEL:
                Log.e("ERROR", "LINE Login Canceled by user.");
                if (bindDsfListener != null) {
                    bindDsfListener.bindFail(-1,getStringByName(getApplicationContext(),"bind_cancel"));
                }
                break;
            default:
                Log.e("ERROR", "Login FAILED!");
                // Writes the full error data of the failed login to the log before the listener is
                // told.
                Log.e("ERROR", loginResult.getErrorData().toString());
                if (bindDsfListener != null) {
                    bindDsfListener.bindFail(-1,getStringByName(getApplicationContext(),"bind_fail"));
                }
                finish();
                break;
        }
        // Reached for every handled request code, including right after a bind is posted, so the
        // activity does not wait for the server callbacks.
        finish();
    }
}
