/*
 * Runs a Facebook sign-in behind a loading dialog, then trades the Facebook user id and name for a
 * game account on the SDK server. onCreate clears any live Facebook session, registers a callback
 * on a CallbackManager and starts the login. The login result returns through onActivityResult,
 * which must forward it to that manager for the callback to fire. On success a Graph "me" request
 * fetches the profile and passes id and name to facebookLogin, whose server call ends in
 * loginSuccess or loginFail, possibly after a bind prompt. Every outcome notifies the platform's
 * login and SDK login listeners and finishes the activity.
 */
package com.brarorio.ast.hwsdk.activity.login;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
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
import com.brarorio.ast.hwsdk.view.AstDialog;

import org.json.JSONObject;

/**
 * Login results are kept in the AstGamePlatform singleton and in saved account info, not in fields
 * of this activity.
 */
public class FacebookLoginActivity extends BaseActivity {
    /**
     * Created in onCreate and dereferenced in onActivityResult, so it must exist before the
     * Facebook login returns a result.
     */
    CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dropping the saved fragment state before super.onCreate stops the framework from
        // restoring fragments of an earlier instance when the activity is recreated.
        if (savedInstanceState != null) {
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);

        // Marks the start of the Facebook attempt; the outcome is logged later as "failed" or
        // "success" under the same event name.
        EventUtil.log("thirdLoginSDK", "facebook", "", "start");

        // Resources are resolved by name at runtime through getResIdByName, so the named layout,
        // ids, animation and style must exist in the host app's resources.
        View layout = LayoutInflater.from(getApplicationContext()).inflate(getResIdByName(getApplicationContext(), "layout", "ast_mob_sdk_dialogview"), null);

        // main layout
        LinearLayout dialogViewLL = (LinearLayout) layout.findViewById(getResIdByName(getApplicationContext(), "id", "ast_mob_sdk_dialog_view"));
        // loading image
        ImageView loadingGif = (ImageView) layout.findViewById(getResIdByName(getApplicationContext(), "id", "ast_mob_sdk_loading_img"));
        loadingGif.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), getResIdByName(getApplicationContext(), "anim", "ast_mob_sdk_loading_animation")));

        // dialog
        dialog = new Dialog(this, getResIdByName(getApplicationContext(), "style", "ast_mob_sdk_loading_FullHeightDialog"));
        dialog.setCancelable(false);
        // The width of 500 is in pixels, so the dialog's physical size varies with screen density.
        dialog.addContentView(dialogViewLL, new LinearLayout.LayoutParams(500, LinearLayout.LayoutParams.WRAP_CONTENT));
        dialog.show();
        // Together with setCancelable(false), neither back nor an outside touch cancels the
        // dialog, so the finish() in the cancel listener runs only if cancel() is called in code.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        });
        TextView loadingInfoTV = (TextView) dialogViewLL.findViewById(getResIdByName(getApplicationContext(), "id", "ast_mob_sdk_loading_info"));
        loadingInfoTV.setText(getStringByName(getApplicationContext(), "please_wait"));

        // user already loggedIn facebook, has to loggedOut firstly
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        // Only an unexpired token counts as signed in; logging it out forces a fresh Facebook
        // prompt so the user can pick another account.
        boolean isLoggedIn = accessToken != null && !accessToken.isExpired();
        if (isLoggedIn) {
            LoginManager.getInstance().logOut();
        }

        callbackManager = CallbackManager.Factory.create();
        // The callback must be registered before the login starts, because the result is delivered
        // through this manager.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        getUserInfo(loginResult.getAccessToken());
                    }

                    @Override
                    public void onCancel() {

                        // login callBack
                        LoginCallbackListener loginCallbackListener = AstGamePlatform.getInstance().getLoginCallbackListener();

                        // A user cancel reports code 0 to both listeners, while a Facebook error
                        // below reports -1.
                        String errorMsg = getStringByName(getApplicationContext(), "login_cancel");
                        if (null != loginCallbackListener) {
                            loginCallbackListener.loginFail(0, errorMsg);
                        }

                        // sdkLogin callBack
                        LoginCallbackListener sdkLoginListener = AstGamePlatform.getInstance().getSdkLoginListener();
                        if (null != sdkLoginListener) {
                            sdkLoginListener.loginFail(0, errorMsg);
                        }

                        Toast.makeText(FacebookLoginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

                        finish();
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        // String concatenation turns a null exception message into
                        // "exception:null".
                        String errorMsg = "exception:" + exception.getMessage();

                        Toast.makeText(FacebookLoginActivity.this, errorMsg, Toast.LENGTH_SHORT).show();

                        // login callBack
                        LoginCallbackListener loginCallbackListener = AstGamePlatform.getInstance().getLoginCallbackListener();
                        if (null != loginCallbackListener) {
                            loginCallbackListener.loginFail(-1, errorMsg);
                        }

                        // sdkLogin callBack
                        LoginCallbackListener sdkLoginListener = AstGamePlatform.getInstance().getSdkLoginListener();
                        if (null != sdkLoginListener) {
                            sdkLoginListener.loginFail(-1, errorMsg);
                        }

                        LogUtils.e(TAG, exception.getMessage(), exception);
                        EventUtil.errorLog("facebookLoginException", exception);

                        finish();
                    }
                });

        // Opens the Facebook login UI. The result arrives later in onActivityResult and is routed
        // to the callback registered above.
        LoginManager.getInstance().logInWithPublishPermissions(FacebookLoginActivity.this, null);
    }

    /**
     * The second step after Facebook login, an asynchronous Graph request for the signed-in user's
     * own profile.
     */
    private void getUserInfo(AccessToken accessToken) {

        GraphRequest request = GraphRequest.newMeRequest(
                accessToken,
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // A null object means the Graph call failed. The message then comes from
                        // the response's error, and an empty user id is logged because none is
                        // known.
                        if (object != null) {

                            LogUtils.i(TAG, object.toString());

                            // optString yields an empty string for a missing key, so a profile
                            // without id or name is still sent on to the server.
                            String name = object.optString("name");
                            String uid = object.optString("id");

                            facebookLogin(uid, name);

                        }else{
                            loginFail(-1, "exception:" + response.getError().getErrorMessage(), "");
                        }
                    }
                });
        request.executeAsync();
    }

    /**
     * Posts the Facebook identity to the SDK server. A success reply goes to loginSuccess. An
     * unbound-account status offers to bind first, and any other failure goes to loginFail.
     */
    private void facebookLogin(final String userId, final String username) {
        DsfLoginHandler dsfLoginHandler = new DsfLoginHandler(userId, username, "facebook", SdkInfoConfig.isDebugMode, new HttpCallBack() {

            @Override
            public void onSuccess(int returnStatus, String returnMsg, Object data) {
                loginSuccess(data, returnStatus, userId);
            }

            @Override
            public void onFailure(int returnStatus, String returnMsg, Object data) {
                // account not bound yet: ask the user whether to bind it
                if (returnStatus == 12003) {
                    // Cancel gives up with the server's original status and message. Confirm sends
                    // a bind request with the same id and name.
                    final AstDialog astDialog = new AstDialog(FacebookLoginActivity.this);
                    astDialog.setInfo(getStringByName(FacebookLoginActivity.this, "ast_mob_sdk_changeuser_notBind_tips"));
                    astDialog.setNegative(getStringByName(FacebookLoginActivity.this, "ast_mob_sdk_common_alert_cancel"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            loginFail(returnStatus, returnMsg, userId);
                            astDialog.dismiss();
                        }
                    });
                    astDialog.setPositive(getStringByName(FacebookLoginActivity.this, "ast_mob_sdk_common_alert_confirm"), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            // A successful bind takes the same loginSuccess path as a direct
                            // login, so listeners see no difference.
                            new DsfLoginBindHandler(SdkInfoConfig.isDebugMode, "facebook", userId, username, new HttpCallBack() {
                                @Override
                                public void onSuccess(int returnStatus, String returnMsg, Object data) {
                                    loginSuccess(data, returnStatus, userId);
                                }

                                @Override
                                public void onFailure(int returnStatus, String returnMsg, Object data) {
                                    loginFail(returnStatus, returnMsg, userId);
                                }
                            }).post();

                            // The prompt closes as soon as the bind request is posted; its result
                            // arrives later through the callback.
                            astDialog.dismiss();
                        }
                    });

                    astDialog.show();
                } else {
                    // Every status except the unbound case fails at once, with no prompt.
                    loginFail(returnStatus, returnMsg, userId);
                }
            }
        });
        dsfLoginHandler.post();
    }

    /**
     * The single failure exit after the Facebook step: shows the message, notifies both listeners,
     * logs the failed event and closes the activity.
     */
    private void loginFail(int returnStatus, String returnMsg, String userId) {
        Toast.makeText(getApplicationContext(), returnMsg, Toast.LENGTH_SHORT).show();

        // login callBack
        LoginCallbackListener loginCallbackListener = AstGamePlatform.getInstance().getLoginCallbackListener();
        if (null != loginCallbackListener) {
            loginCallbackListener.loginFail(returnStatus, returnMsg);
        }
        // sdkLogin callBack
        LoginCallbackListener sdkLoginListener = AstGamePlatform.getInstance().getSdkLoginListener();
        if (null != sdkLoginListener) {
            sdkLoginListener.loginFail(returnStatus, returnMsg);
        }

        EventUtil.log("thirdLoginSDK", "facebook", userId, "failed");

        finish();
    }

    private void loginSuccess(Object data, int returnStatus, String userId) {
        // Assumes the server handler hands a UserInfo as data on success, since both the login and
        // the bind handler callbacks pass it here.
        UserInfo userInfo = (UserInfo) data;
        UserInfo preUserInfo = AstGamePlatform.getInstance().getUserInfo();

        EventUtil.log("thirdLoginSDK", userInfo.getUserId(), "facebook", userId, "success");

        // 判断用户是否用之前切换账号重复登录
        if (null != preUserInfo && preUserInfo.getUserId().equals(userInfo.getUserId())) {
            // When the same user is already signed in, only a toast is shown. No account is saved
            // and no listener is called.
            Toast.makeText(this, getStringByName(getApplicationContext(), "logged_in"), Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Saves the server's user id, username and token so the account can be reused later.
        GameAccount gameAccount = new GameAccount(1, userInfo.getUserId(), userInfo.getUsername(), "", userInfo.getToken());

        GameUtils.saveAccountInfo(FacebookLoginActivity.this, gameAccount);

        // 游戏登入回调
        AstGamePlatform.getInstance().setUserInfo(userInfo);
        // 切换账号,登出回调
        LogoutCallbackListener logoutCallbackListener = AstGamePlatform.getInstance().getLogoutCallbackListener();
        // logoutSuccess fires only when an earlier user existed, meaning this login switched
        // accounts.
        if (null != logoutCallbackListener && null != preUserInfo) {
            logoutCallbackListener.logoutSuccess();
        }
        // login callBack
        LoginCallbackListener loginCallbackListener = AstGamePlatform.getInstance().getLoginCallbackListener();
        if (null != loginCallbackListener) {
            loginCallbackListener.loginSuccess(returnStatus, userInfo);
        }
        // sdkLogin callBack
        LoginCallbackListener sdkLoginListener = AstGamePlatform.getInstance().getSdkLoginListener();
        if (null != sdkLoginListener) {
            sdkLoginListener.loginSuccess(returnStatus, userInfo);
        }

        // The autoLogin entry is reset to an empty string after every successful Facebook login.
        SharedPrefUtil.putToCommonPrefs(getApplicationContext(), "autoLogin", "");

        // The welcome screen is launched before this activity finishes, so the user moves straight
        // on to it.
        Intent intent = new Intent(getApplicationContext(), WelcomeActivity.class);
        startActivity(intent);

        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Forwarding to callbackManager first is what triggers onSuccess, onCancel or onError of
        // the registered FacebookCallback.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
