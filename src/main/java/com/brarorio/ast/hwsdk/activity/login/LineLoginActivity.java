/*
 * Runs a LINE login behind the same non-cancellable loading dialog and turns the LINE profile into
 * an SDK login, in the same way as the Google flow. onCreate builds a LINE login intent for
 * SdkInfoConfig.LINE_CHANNEL_ID with only the PROFILE scope and starts it. onActivityResult
 * handles request code 1 and sorts the LineLoginResult into success, cancel or error. A success
 * goes to lineLogin, which posts the profile's user id and display name to DsfLoginHandler; code
 * 12003 offers a bind through DsfLoginBindHandler. Listeners held by AstGamePlatform get code 0 on
 * a cancel and -1 on a LINE error, and server results pass through loginSuccess or loginFail.
 */
package com.brarorio.ast.hwsdk.activity.login;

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
import android.widget.Toast;

import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;
import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.activity.WelcomeActivity;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.login.DsfLoginBindHandler;
import com.brarorio.ast.hwsdk.http.handler.login.DsfLoginHandler;
import com.brarorio.ast.hwsdk.listener.LoginCallbackListener;
import com.brarorio.ast.hwsdk.listener.LogoutCallbackListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.GameAccount;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.EventUtil;
import com.brarorio.ast.hwsdk.util.GameUtils;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.SharedPrefUtil;
import com.brarorio.ast.hwsdk.util.ToastUtil;
import com.brarorio.ast.hwsdk.view.AstDialog;

import java.util.Arrays;

public class LineLoginActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Removing the saved support fragment state before super.onCreate keeps fragments from
        // being restored when the activity is recreated.
        if (savedInstanceState != null)
            savedInstanceState.remove("android:support:fragments");
        super.onCreate(savedInstanceState);
        // The LINE user id is not known yet, so the start event logs an empty id.
        EventUtil.log("thirdLoginSDK", "line", "", "start");

        LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
        // layout is final because its context is used later to build the LINE login intent.
        final View layout = inflater.inflate(getResIdByName(getApplicationContext(), "layout", "ast_mob_sdk_dialogview"), null);
        LinearLayout linearLayout = (LinearLayout) layout.findViewById(getResIdByName(getApplicationContext(), "id", "ast_mob_sdk_dialog_view"));
        ImageView imageView = (ImageView) layout.findViewById(getResIdByName(getApplicationContext(), "id", "ast_mob_sdk_loading_img"));
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), getResIdByName(getApplicationContext(), "anim", "ast_mob_sdk_loading_animation"));
        imageView.startAnimation(animation);
        // dialog is an inherited field; the style, like every resource here, is looked up by name.
        dialog = new Dialog(this, getResIdByName(getApplicationContext(), "style", "ast_mob_sdk_loading_FullHeightDialog"));
        // Together with setCanceledOnTouchOutside(false), neither the back key nor an outside tap
        // closes the loading dialog.
        dialog.setCancelable(false);
        dialog.addContentView(linearLayout, new LinearLayout.LayoutParams(500, ViewGroup.LayoutParams.WRAP_CONTENT));
        dialog.show();
        dialog.setCanceledOnTouchOutside(false);
        // The dialog is not cancelable, so this runs only if it is cancelled from code, and it
        // finishes the activity.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        TextView textView = (TextView) linearLayout.findViewById(getResIdByName(getApplicationContext(), "id", "ast_mob_sdk_loading_info"));
        textView.setText(getStringByName(getApplicationContext(), "please_wait"));

        // Only the PROFILE scope is requested. The profile's user id and display name are all that
        // lineLogin later sends. Any exception from building or starting the intent is logged
        // under the tag "ERROR".
        try{
            // App to App
            Intent loginIntent = LineLoginApi.getLoginIntent(
                    layout.getContext(),
                    SdkInfoConfig.LINE_CHANNEL_ID,
                    new LineAuthenticationParams.Builder()
                            .scopes(Arrays.asList(Scope.PROFILE))
                            .build());
            startActivityForResult(loginIntent, SdkInfoConfig.REQUEST_CODE);
        }
        catch (Exception e) {
            Log.e("ERROR", e.toString());
        }
    }

    /**
     * line 登录**/
    private void lineLogin(final LineLoginResult result) {
        // The profile exists because the PROFILE scope was requested. Its user id is held final
        // for the nested callbacks and event logs.
        final String dsfId = result.getLineProfile().getUserId();
        // Arguments are the LINE user id, display name, platform tag "line", debug flag and
        // callback. post() sends the request, and the callbacks below receive its result.
        new DsfLoginHandler(result.getLineProfile().getUserId(), result.getLineProfile().getDisplayName(), "line", SdkInfoConfig.isDebugMode, new HttpCallBack() {
            @Override
            public void onSuccess(int returnCode, String returnMsg, Object returnData) {
                loginSuccess(returnData, dsfId,returnCode);
            }

            @Override
            public void onFailure(final int code, final String msg, Object returnData) {
                // Only code 12003 opens the bind prompt. Cancel reports the original failure;
                // confirm sends a bind request for the same LINE user.
                if (code == 12003) {
                    final AstDialog astDialog = new AstDialog(LineLoginActivity.this);
                    astDialog.setInfo(getStringByName(LineLoginActivity.this, "ast_mob_sdk_changeuser_notBind_tips"));
                    astDialog.setNegative(getStringByName(LineLoginActivity.this, "ast_mob_sdk_common_alert_cancel"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loginFail(code, msg, dsfId);
                            astDialog.dismiss();
                        }
                    });
                    astDialog.setPositive(getStringByName(LineLoginActivity.this, "ast_mob_sdk_common_alert_confirm"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The bind handler takes the debug flag first, then platform, id and
                            // display name, and feeds the same loginSuccess and loginFail.
                            new DsfLoginBindHandler(SdkInfoConfig.isDebugMode, "line", dsfId, result.getLineProfile().getDisplayName(), new HttpCallBack() {
                                @Override
                                public void onSuccess(int returnCode, String returnMsg, Object returnData) {
                                    loginSuccess(returnData, dsfId,returnCode);
                                }

                                @Override
                                public void onFailure(int returnCode, String returnMsg, Object returnData) {
                                    loginFail(returnCode, returnMsg, dsfId);
                                }
                            }).post();
                            // The prompt closes as soon as the bind request is posted, without
                            // waiting for its response.
                            astDialog.dismiss();
                        }
                    });
                    astDialog.show();
                } else {
                    loginFail(code, msg, dsfId);
                }
            }
        }).post();
    }

    /**
     * 登录失败**/
    private void loginFail(int code, String msg, String dsfId) {
        // Shows the server's message as it is; both listeners receive the same code and text.
        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
        //更新自己的登录页面监听器
        LoginCallbackListener loginCallbackListener = AstGamePlatform.getInstance().getLoginCallbackListener();
        if (loginCallbackListener != null) {
            loginCallbackListener.loginFail(code, msg);
        }
        //更新env页面监听器
        LoginCallbackListener sdkLoginListener = AstGamePlatform.getInstance().getSdkLoginListener();
        if (sdkLoginListener != null){
            sdkLoginListener.loginFail(code, msg);
        }
        // This failure event includes the LINE user id, which the cancel and error paths in
        // onActivityResult do not log.
        EventUtil.log("thirdLoginSDK", "line", dsfId, "failed");
        finish();
    }

    /**
     * 登录成功**/
    private void loginSuccess(Object returnData, String dsfId, int code) {
        // The handlers are expected to return a UserInfo; any other type throws ClassCastException
        // on this cast.
        final UserInfo userInfo = (UserInfo) returnData;
        UserInfo localUserInfo = AstGamePlatform.getInstance().getUserInfo();
        EventUtil.log("thirdLoginSDK", userInfo.getUserId(), "line", dsfId, "success");
        // A login is new when no user is stored or the user ids differ. Local "A" with incoming
        // "B" replaces A and notifies the listeners; local "A" with incoming "A" only toasts.
        if (localUserInfo == null || !localUserInfo.getUserId().equals(userInfo.getUserId())) {
            GameAccount gameAccount = new GameAccount(1, userInfo.getUserId(), userInfo.getUsername(), "", userInfo.getToken());
            GameUtils.saveAccountInfo(this, gameAccount);
            AstGamePlatform.getInstance().setUserInfo(userInfo);
            //登出监听
            LogoutCallbackListener logoutCallbackListener = AstGamePlatform.getInstance().getLogoutCallbackListener();
            // The logout listener is called only when an existing user is replaced, so the game
            // can log the old user out first. A first login skips it.
            if (logoutCallbackListener != null && localUserInfo != null) {//切用需要在此监听中登出游戏
                logoutCallbackListener.logoutSuccess();
            }
            //更新游戏登录监听
            LoginCallbackListener loginCallbackListener = AstGamePlatform.getInstance().getLoginCallbackListener();
            if (loginCallbackListener != null) {
                loginCallbackListener.loginSuccess(code,userInfo);
            }
            //更新游戏env页面登录监听
            LoginCallbackListener sdkLoginListener = AstGamePlatform.getInstance().getSdkLoginListener();
            if (sdkLoginListener != null) {
                sdkLoginListener.loginSuccess(code,userInfo);
            }

            // Sets the "autoLogin" common preference to an empty string, then opens
            // WelcomeActivity and finishes.
            SharedPrefUtil.putToCommonPrefs(getApplicationContext(), "autoLogin", "");
            Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
            startActivity(intent);
            finish();
        } else {
            // For the same user, nothing is stored and no listener hears about the repeat login.
            LogUtils.i(TAG, "登录成功" + localUserInfo.getUserId());
            Toast.makeText(this, getStringByName(getApplicationContext(), "logged_in"), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * A cancelled LINE login is a failed login for the game's and the SDK's login listeners.
     */
    private void loginCancelled(String msg) {
        // Unlike loginFail, this shows no toast, logs no event and does not finish; the callers do
        // the toast and finish. Code 0 marks a cancel, while LINE errors use -1.
        LoginCallbackListener loginCallbackListener = AstGamePlatform.getInstance().getLoginCallbackListener();
        if (loginCallbackListener != null) {
            loginCallbackListener.loginFail(0, msg);
        }
        LoginCallbackListener sdkLoginListener = AstGamePlatform.getInstance().getSdkLoginListener();
        if (sdkLoginListener != null) {
            sdkLoginListener.loginFail(0, msg);
        }
    }

    /**
     * 第三方登录返回数据**/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 is handled; any other code just logs "Unsupported Request".
        switch (requestCode) {
            case 1:
                LineLoginResult result = LineLoginApi.getLoginResultFromIntent(data);
                switch (result.getResponseCode()) {

                    // SUCCESS without a credential is treated as a cancel, not as a login.
                    case SUCCESS:
                        if (result.getLineCredential() != null) {
                            lineLogin(result);
                            // Login successful
                            Log.i("lineLgin_profile", result.getLineProfile().toString());
                        } else {
                            //用户取消登录
                            String loginCancel = getStringByName(getApplicationContext(), "login_cancel");
                            loginCancelled(loginCancel);

                            ToastUtil.showToast(getApplicationContext(), loginCancel);
                            finish();
                        }
                        break;

                    // A user cancel tells both listeners through loginCancelled with code 0,
                    // toasts the "login_cancel" text and finishes.
                    case CANCEL:
                        Log.e("ERROR", "LINE Login Canceled by user.");
                        //用户取消登录
                        String loginCancel = getStringByName(getApplicationContext(), "login_cancel");
                        loginCancelled(loginCancel);
                        ToastUtil.showToast(getApplicationContext(), loginCancel);
                        finish();
                        break;

                    // Every other response code counts as an error. The LINE error data is logged,
                    // and listeners get -1 with the localized "login_fail" text, the same as the
                    // Google ApiException path.
                    default:
                        Log.e("ERROR", "Login FAILED!");
                        Log.e("ERROR", result.getErrorData().toString());
                        LogUtils.e(TAG, "line 登录失败 signInResult:failed code=" + result.getResponseCode());
                        //更新自己的登录页面监听器
                        LoginCallbackListener loginCallbackListener = AstGamePlatform.getInstance().getLoginCallbackListener();
                        String loginFail = getStringByName(getApplicationContext(), "login_fail");
                        if (loginCallbackListener != null) {
                            loginCallbackListener.loginFail(-1, loginFail);
                        }
                        //更新env页面监听器
                        LoginCallbackListener sdkLoginListener = AstGamePlatform.getInstance().getSdkLoginListener();
                        if (sdkLoginListener != null) {
                            sdkLoginListener.loginFail(-1, loginFail);
                        }
                        ToastUtil.showToast(getApplicationContext(), loginFail);
                        finish();
                }
                break;

            default:
                Log.e("ERROR", "Unsupported Request");
        }
    }
}
