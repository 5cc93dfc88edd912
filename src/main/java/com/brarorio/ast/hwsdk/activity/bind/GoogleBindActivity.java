/*
 * Binds the signed-in game account to a Google identity. onCreate shows a loading dialog, signs
 * the Google client out and only then launches the Google sign-in screen with request code 1000.
 * onActivityResult turns the returned intent into a GoogleSignInAccount, and bindGoogle posts its
 * id and display name to the server through BindDsfHandler. A server success saves the returned
 * UserInfo as the current account and notifies both bind listeners; a failure passes the server
 * status and message to both. onActivityResult finishes the activity for every request code, right
 * after the bind request is posted.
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

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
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

public class GoogleBindActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        //事件记录
        EventUtil.log("bind", AstGamePlatform.getInstance().getUserInfo().getUserId(), "google","", "start");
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
        // Following setCancelable(false), this turns cancelling back on, so an outside tap or back
        // press cancels the dialog and the listener finishes the activity with no bind result
        // reported.
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        TextView textView = (TextView) group.findViewById(getResIdByName(this.getApplicationContext(),"id","ast_mob_sdk_loading_info"));
        textView.setText(getStringByName(this.getApplicationContext(),"please_wait"));

        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();

        // Build a GoogleSignInClient with the options specified by gso.
        final GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(this, gso);
        // Signing out first clears the previously chosen Google account so the account picker
        // appears again; the sign-in intent is started only in the completion callback, after the
        // sign-out task ends, whether or not it succeeded.
        mGoogleSignInClient.signOut().addOnCompleteListener(this, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {
                Intent signInIntent = mGoogleSignInClient.getSignInIntent();
                // 1000 is the request code onActivityResult checks; changing one requires changing
                // the other.
                startActivityForResult(signInIntent, 1000);
            }
        });
    }


    /**
     * 绑定google账号
     *
     * @param account GoogleSignInAccount
     */
    private void bindGoogle(GoogleSignInAccount account) {
        // The Google account id and display name are sent with the platform tag "google"; both
        // come from the DEFAULT_SIGN_IN profile requested in onCreate.
        BindDsfHandler bindDsfHandler = new BindDsfHandler(account.getId(), account.getDisplayName(), "google", SdkInfoConfig.isDebugMode, new HttpCallBack() {
            @Override
            public void onSuccess(int status, String msg, Object result) {
                // The success path casts the result to UserInfo, persists it as a GameAccount,
                // makes it the platform's current user, then notifies both listeners.
                UserInfo allinManUserInfo = (UserInfo) result;
                GameAccount gameAccount = new GameAccount(1,allinManUserInfo.getUserId(),allinManUserInfo.getUsername(),"",allinManUserInfo.getToken());
                GameUtils.saveAccountInfo(GoogleBindActivity.this,gameAccount);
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
                EventUtil.log("bind", allinManUserInfo.getUserId(), "google",gameAccount.getUserId(), "success");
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
                EventUtil.log("bind", AstGamePlatform.getInstance().getUserInfo().getUserId(), "google",account.getId(), "failed");
            }
        });

        bindDsfHandler.post();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
        // Only results carrying request code 1000 are parsed; any other result goes straight to
        // finish().
        if (requestCode == 1000) {
            final Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            try {
                // getResult rethrows a failed sign-in as ApiException, which lands in the catch; a
                // null account without an exception starts no bind and notifies no listener.
                GoogleSignInAccount account = task.getResult(ApiException.class);
                if (account != null) {
                    bindGoogle(account);
                }
            } catch (ApiException e) {
                // The ApiException status code indicates the detailed failure reason.
                // Please refer to the GoogleSignInStatusCodes class reference for more information.
                BindDsfListener bindDsfListener = AstGamePlatform.getInstance().getBindDsfListener();
                if (bindDsfListener != null) {
                    // Sign-in failures reach only BindDsfListener, with status -1 and the
                    // "bind_fail" string; BindDsfCallbackListerner is not told.
                    bindDsfListener.bindFail(-1,getStringByName(getApplicationContext(),"bind_fail"));
                }
                LogUtils.e(TAG, "signInResult:failed code=" + e.getStatusCode(), e);
                //事件记录
                EventUtil.errorLog("GoogleBindException", e);
            }
        }
        // Runs on every path, including right after bindGoogle posts its request, so the activity
        // closes without waiting for the server callbacks, which do not call finish() themselves.
        finish();
    }


}
