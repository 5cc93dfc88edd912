/*
 * Presents the first-login chooser and runs the chosen login. The guest option either registers a
 * new account or signs in again with the first stored account's token, the other option opens the
 * platform user center, and the line option starts the platform's login for that app if it is
 * installed. While the activity exists, the platform's login listener is swapped for one that
 * forwards to the game's listener and finishes the activity on success; onDestroy swaps it back.
 * Successful guest paths save the account, publish the user to the platform, notify listeners, set
 * autoLogin to an empty string and open WelcomeActivity.
 */
package com.brarorio.ast.hwsdk.activity.center;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.activity.WelcomeActivity;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.login.LoginWithTokenHandler;
import com.brarorio.ast.hwsdk.http.handler.login.QuickRegHandler;
import com.brarorio.ast.hwsdk.listener.LoginCallbackListener;
import com.brarorio.ast.hwsdk.listener.LogoutCallbackListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.GameAccount;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.CollectionUtil;
import com.brarorio.ast.hwsdk.util.EventUtil;
import com.brarorio.ast.hwsdk.util.GameUtils;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.SharedPrefUtil;
import com.brarorio.ast.hwsdk.util.ToastUtil;

import java.util.List;

/**
 *loginSDK==登录页面
 */
public class FirstLoginPageActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Listener the game had registered with the platform before this activity started; may be
     * null, in which case the forwarding listener only finishes or logs.
     */
    private LoginCallbackListener gameLoginListener;
    /**
     * Forwarding listener installed in the platform while this activity exists; onDestroy compares
     * against it by reference to decide whether to restore gameLoginListener.
     */
    private LoginCallbackListener guideLoginListener;

    /**
     * Shows the first-login choice (guest, Line or other) as a full-height dialog over this
     * activity, and registers a platform login listener that passes each login on to the game's
     * listener and closes the activity once any login succeeds.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The chooser is shown in a Dialog over this activity, and its style, layouts and view ids
        // are all resolved by name at runtime.
        dialog = new Dialog(this,getResIdByName(this,"style","ast_mob_sdk_loading_FullHeightDialog"));
        // Any orientation value other than portrait, such as landscape or sensor, gets the
        // landscape layout.
        if (SdkInfoConfig.orientationType == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            dialog.setContentView(getResIdByName(this, "layout", "ast_mob_sdk_firstlogin_portrait"));
        } else {
            dialog.setContentView(getResIdByName(this, "layout", "ast_mob_sdk_firstlogin_landscape"));
        }
        dialog.show();
        // Back cancels the dialog, which the cancel listener turns into finishing the activity,
        // while touches outside the dialog are ignored.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(true);

        // Cancelling the dialog ends the activity, so the chooser and the activity close together.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });

        // All three options share onClick, which tells them apart by view id.
        dialog.findViewById(getResIdByName(this,"id","guest_layout")).setOnClickListener(this);
        dialog.findViewById(getResIdByName(this,"id","line_layout")).setOnClickListener(this);
        dialog.findViewById(getResIdByName(this,"id","other_layout")).setOnClickListener(this);
        // While the guide is open the platform holds this listener in place of the game's. The
        // login callbacks fetch the listener from the platform when they run, so each login reaches
        // the game's listener through this one, and a successful one finishes the activity.
        // onDestroy hands the game's listener back.
        gameLoginListener = AstGamePlatform.getInstance().getLoginCallbackListener();
        guideLoginListener = new LoginCallbackListener() {
            @Override
            public void loginSuccess(int accountType, UserInfo userInfo) {
                if (gameLoginListener != null) {
                    gameLoginListener.loginSuccess(accountType, userInfo);
                }
                // Finishing here covers every login that reports through the platform listener
                // while this one is installed, including both guest flows below.
                finish();
            }
            @Override
            public void loginFail(int errorCode, String msg) {
                if (gameLoginListener != null) {
                    gameLoginListener.loginFail(errorCode, msg);
                }
                // A failure leaves the chooser open, so another option can be tried.
                Log.e("登录失败",msg);
            }
        };
        AstGamePlatform.getInstance().setLoginCallbackListener(guideLoginListener);
    }

    @Override
    protected void onDestroy() {
        // Restore only if the platform still holds the forwarding listener; if something replaced
        // it meanwhile, that newer listener is kept rather than overwritten with the game's old
        // one.
        if (AstGamePlatform.getInstance().getLoginCallbackListener() == guideLoginListener) {
            AstGamePlatform.getInstance().setLoginCallbackListener(gameLoginListener);
        }
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        AstGamePlatform mPlatform = AstGamePlatform.getInstance();
        // Ids are resolved by name on each click; any view other than these three is ignored.
        if(view.getId()==getResIdByName(this,"id","other_layout")){
            System.out.println("点击了Other按钮");
            // Sets autoLogin to "false" before opening the user center, unlike the guest paths,
            // which set it to an empty string.
            SharedPrefUtil.putToCommonPrefs(this,"autoLogin", "false");
            // The activity stays open here; it closes only if a login is later reported through
            // the forwarding listener, or if the dialog is cancelled.
            mPlatform.userCenter(getApplicationContext());
        }else if(view.getId()==getResIdByName(this,"id","guest_layout")){
            System.out.println("点击了Guest按钮");
            guestLogin(getApplicationContext());
        }else if(view.getId()==getResIdByName(this,"id","line_layout")){
            System.out.println("点击了Line按钮");
            // When the package is absent, only a toast is shown and no login starts.
            if(isLineInstalled(getApplicationContext())){
                // This listener finishes the activity on success and ignores failure; whether the
                // platform also reports through the forwarding listener is decided inside
                // lineLogin.
                mPlatform.lineLogin(this, new LoginCallbackListener() {
                    @Override
                    public void loginSuccess(int accountType, UserInfo userInfo) {
                        finish();
                    }
                    @Override
                    public void loginFail(int errorCode, String msg) {
                    }
                });
            }else{
                ToastUtil.showToast(this,getStringByName(this,"ast_mob_sdk_line_not_installed"));
            }
        }
    }

    /**
     * Signs in as a guest. With no stored accounts it registers a new one through QuickRegHandler;
     * otherwise it re-authenticates the first stored account with its saved user id and token.
     * Both requests are asynchronous, and each outcome goes to whichever login listener the
     * platform holds when the callback runs.
     */
    private void guestLogin(final Context context) {
        EventUtil.log("loginSDK","", "start");
        // The list is used directly (toString, size, get), so it must be non-null.
        final List<GameAccount> userList = GameUtils.getHistoryUserList(context);
        LogUtils.i(TAG, userList.toString());
        if (SdkInfoConfig.isDebugMode) {
            ToastUtil.showToast(context, "您正在使用测试SDK，上线前请切换到线上环境~");
        }

        // Empty history means a first-time guest, so register instead of signing in.
        if (userList.size() == 0) {
            QuickRegHandler quickReg = new QuickRegHandler(SdkInfoConfig.isDebugMode, new HttpCallBack() {
                @Override
                public void onSuccess(int resultCode, String msg, Object userObj) {
                    UserInfo userInfo = (UserInfo) userObj;
                    // Saves the new account as type 0 with null in the fourth field, using the
                    // platform's context rather than this activity.
                    GameUtils.saveAccountInfo(AstGamePlatform.getInstance().getmCtx(), new GameAccount(0, userInfo.getUserId(), userInfo.getUsername(), null, userInfo.getToken()));

                    AstGamePlatform mPlatform = AstGamePlatform.getInstance();
                    mPlatform.setUserInfo(userInfo);
                    LoginCallbackListener mLoginCallback = mPlatform.getLoginCallbackListener();
                    if (mLoginCallback != null) {
                        mLoginCallback.loginSuccess(resultCode, userInfo);
                    }
                    SharedPrefUtil.putToCommonPrefs(context,"autoLogin", "");
                    EventUtil.log("loginSDK",userInfo.getUserId(), "success");
                    Intent intent = new Intent(context, WelcomeActivity.class);
                    // NEW_TASK is needed because context here is the application context passed in
                    // from onClick, not an activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // This path does not call finish() itself; the activity closes through the
                    // forwarding listener's loginSuccess when that listener is the one installed.
                    context.startActivity(intent);
                }

                @Override
                public void onFailure(int errorCode, String msg, Object obj) {
                    LoginCallbackListener mLoginCallback = AstGamePlatform.getInstance().getLoginCallbackListener();
                    if (mLoginCallback != null) {
                        mLoginCallback.loginFail(errorCode, msg);
                    }
                    ToastUtil.showToast(context, msg);
                    EventUtil.log("loginSDK","", "failed");
                }
            });
            quickReg.post();
            // Return so the token login below does not also run.
            return;
        }

        // Only element 0 is tried: with history [A, B], A's id and token are sent and B is never
        // attempted, even if A fails.
        final GameAccount lastAccount = userList.get(0);
        LoginWithTokenHandler loginHandler = new LoginWithTokenHandler(lastAccount.getUserId(), lastAccount.getToken(), SdkInfoConfig.isDebugMode, new HttpCallBack() {
            @Override
            public void onSuccess(int resultCode, String msg, Object userObj) {
                UserInfo userInfo = (UserInfo) userObj;
                AstGamePlatform mPlatform = AstGamePlatform.getInstance();
                // Read before setUserInfo replaces it, so the logout callback below fires only
                // when a previous user existed; a first sign-in skips it.
                UserInfo oldUserInfo = mPlatform.getUserInfo();
                Context mCtx = mPlatform.getmCtx();
                // Type 1 when the server returns any dsfInfos entries, otherwise 0; an empty list
                // leaves 0.
                int accountType = 0;
                if (!CollectionUtil.isEmpty(userInfo.getDsfInfos())) {
                    accountType = 1;
                }
                // Re-saves the account with the token just returned, so the next guest login sends
                // that token.
                GameUtils.saveAccountInfo(mCtx, new GameAccount(accountType, userInfo.getUserId(), userInfo.getUsername(), "", userInfo.getToken()));
                AstGamePlatform.getInstance().setUserInfo(userInfo);
                LogoutCallbackListener mLogoutCallBack = AstGamePlatform.getInstance().getLogoutCallbackListener();
                // Logout of the old user is reported before login of the new one, so the game sees
                // the two events in that order.
                if (mLogoutCallBack != null && oldUserInfo != null) {
                    mLogoutCallBack.logoutSuccess();
                }
                LoginCallbackListener mLoginCallback = AstGamePlatform.getInstance().getLoginCallbackListener();
                if (mLoginCallback != null) {
                    mLoginCallback.loginSuccess(resultCode, userInfo);
                }
                SharedPrefUtil.putToCommonPrefs(context,"autoLogin", "");
                // This success event also carries the country of the current locale, which the
                // quick-registration path does not log.
                EventUtil.log("loginSDK",userInfo.getUserId(), "success", context.getResources().getConfiguration().locale.getCountry());
                Intent intent = new Intent(context, WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                // Finishes directly, so the activity closes even when the platform's listener is
                // not the forwarding one.
                finish();
            }

            @Override
            public void onFailure(int errorCode, String msg, Object obj) {
                // banned account or device: drop the stored account
                if (errorCode == 11002 || errorCode == 12002) {
                    // Both the stored account and the remembered-account entry are removed by
                    // username. The next guest tap then finds one fewer history entry and, if none
                    // remain, registers a new account.
                    GameUtils.removeByUsername(context, lastAccount.getUsername());
                    GameUtils.removeRememberAccount(context, lastAccount.getUsername());
                }
                LoginCallbackListener mLoginCallback = AstGamePlatform.getInstance().getLoginCallbackListener();
                if (mLoginCallback != null) {
                    mLoginCallback.loginFail(errorCode, msg);
                }
                // The server message is shown as-is and the chooser stays open.
                ToastUtil.showToast(context, msg);
                EventUtil.log("loginSDK","", "failed");
            }
        });
        loginHandler.post();
    }

    /**
     * Asks PackageManager for the package's info; the lookup throws NameNotFoundException when the
     * package is absent, which maps to false. The returned info itself is not used.
     */
    public boolean isLineInstalled(Context context) {
        PackageManager packageManager = context.getPackageManager();
        try {
            @SuppressWarnings("unused")
            PackageInfo info = packageManager.getPackageInfo("jp.naver.line.android", 0);
            return true;
        } catch (NameNotFoundException e) {
            return false;
        }
    }
}
