/*
 * Runs account sessions for the SDK: automatic login at startup, creating a new account, opening
 * the third-party login, bind and account-switch screens, and unbinding a third-party identity.
 * Network work goes to handler objects. On success, each HttpCallBack turns the result into a
 * UserInfo, saves it through GameUtils.saveAccountInfo, stores it on the AstGamePlatform singleton
 * and reports it to the login, logout or bind listeners. The login paths then open
 * WelcomeActivity. The screen launchers only start an activity and return without waiting for any
 * result. jsonToUser converts a server JSON object into the UserInfo these flows consume.
 */
package com.brarorio.ast.hwsdk.manager;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.brarorio.ast.hwsdk.activity.WelcomeActivity;
import com.brarorio.ast.hwsdk.activity.bind.FacebookBindActivity;
import com.brarorio.ast.hwsdk.activity.bind.GoogleBindActivity;
import com.brarorio.ast.hwsdk.activity.bind.LineBindActivity;
import com.brarorio.ast.hwsdk.activity.login.FacebookLoginActivity;
import com.brarorio.ast.hwsdk.activity.login.GoogleLoginActivity;
import com.brarorio.ast.hwsdk.activity.login.LineLoginActivity;
import com.brarorio.ast.hwsdk.activity.login.SwitchAccountActivity;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.bind.UnBindDsfHandler;
import com.brarorio.ast.hwsdk.http.handler.login.LoginWithTokenHandler;
import com.brarorio.ast.hwsdk.http.handler.login.NewAccountHandler;
import com.brarorio.ast.hwsdk.http.handler.login.QuickRegHandler;
import com.brarorio.ast.hwsdk.listener.BindDsfListener;
import com.brarorio.ast.hwsdk.listener.LoginCallbackListener;
import com.brarorio.ast.hwsdk.listener.LogoutCallbackListener;
import com.brarorio.ast.hwsdk.pojo.DsfInfo;
import com.brarorio.ast.hwsdk.pojo.GameAccount;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.CollectionUtil;
import com.brarorio.ast.hwsdk.util.EventUtil;
import com.brarorio.ast.hwsdk.util.GameUtils;
import com.brarorio.ast.hwsdk.util.LogUtils;
import com.brarorio.ast.hwsdk.util.SharedPrefUtil;
import com.brarorio.ast.hwsdk.util.ToastUtil;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserManager {
    private static String TAG = UserManager.class.getSimpleName();
    /**
     * Public, mutable and shared. unBindDsf reads it for the current user's linked identities and
     * user id, so it must be set before unBindDsf runs or a NullPointerException follows.
     */
    public static UserInfo userInfo;
    /**
     * Created eagerly; the private constructor below leaves getInstance as the only way to reach
     * it.
     */
    private static UserManager instance = new UserManager();

    private UserManager() {
    }

    public static UserManager getInstance() {
        return instance;
    }

    // 快速登录
    synchronized void autoLogin(Context ctx) {
        // Picks one of two server calls: quick registration when there is no saved account,
        // otherwise a token login with the first saved account. synchronized covers only this
        // method body, not any callback invoked after it returns.
        EventUtil.log("loginSDK", "", "start");
        List<GameAccount> historyUserList = GameUtils.getHistoryUserList(ctx);
        LogUtils.i(TAG, historyUserList.toString());
        if (SdkInfoConfig.isDebugMode) {
            // Shown on every call in debug mode, whichever branch runs next.
            ToastUtil.showToast(ctx, "您正在使用测试SDK，上线前请切换到线上环境。");
        }
        // An empty history, e.g. size 0 on a first launch, registers a new account through
        // QuickRegHandler instead of logging in.
        if (historyUserList.size() == 0) {
            new QuickRegHandler(SdkInfoConfig.isDebugMode, new HttpCallBack() {

                @Override
                public void onSuccess(int code, String msg, Object data) {
                    UserInfo u = (UserInfo) data;
                    // Persists the new account with bind flag 0 before the platform and listeners
                    // learn of it.
                    GameUtils.saveAccountInfo(AstGamePlatform.getInstance().getmCtx(), new GameAccount(0, u.getUserId(), u.getUsername(), null, u.getToken()));
                    AstGamePlatform platform = AstGamePlatform.getInstance();
                    platform.setUserInfo(u);
                    if (platform.getLoginCallbackListener() != null) {
                        platform.getLoginCallbackListener().loginSuccess(code, u);
                    }
                    // Written only on the success paths; failures leave this preference untouched.
                    SharedPrefUtil.putToCommonPrefs(ctx, "autoLogin", "");
                    EventUtil.log("loginSDK", u.getUserId(), "success");

                    Intent intent = new Intent(ctx, WelcomeActivity.class);
                    // NEW_TASK is needed because ctx may be a non-Activity context, and Android
                    // refuses to start an activity from one without this flag.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                }

                @Override
                public void onFailure(int code, String msg, Object data) {
                    if (AstGamePlatform.getInstance().getLoginCallbackListener() != null) {
                        AstGamePlatform.getInstance().getLoginCallbackListener().loginFail(code, msg);
                    }
                    ToastUtil.showToast(ctx, msg);
                    EventUtil.log("loginSDK", "", "failed");

                }
            }).post();
        } else {
            // Only the first history entry is tried; other saved accounts are not attempted if
            // this one fails.
            final GameAccount account = historyUserList.get(0);
            new LoginWithTokenHandler(account.getUserId(), account.getToken(), SdkInfoConfig.isDebugMode, new HttpCallBack() {

                @Override
                public void onSuccess(int code, String msg, Object data) {
                    UserInfo u = (UserInfo) data;
                    UserInfo oldUser = AstGamePlatform.getInstance().getUserInfo();
                    // Bind flag is 1 when the server reports at least one linked identity and 0
                    // for an empty list; e.g. one linked entry gives 1.
                    int isBind = CollectionUtil.isEmpty(u.getDsfInfos()) ? 0 : 1;
                    GameUtils.saveAccountInfo(AstGamePlatform.getInstance().getmCtx(), new GameAccount(isBind, u.getUserId(), u.getUsername(), "", u.getToken()));
                    AstGamePlatform.getInstance().setUserInfo(u);
                    // Logout fires only if a user was already set, and it comes before
                    // loginSuccess, so a repeated autoLogin ends the old session before announcing
                    // the new one.
                    if (AstGamePlatform.getInstance().getLogoutCallbackListener() != null) {
                        if (oldUser != null) {
                            AstGamePlatform.getInstance().getLogoutCallbackListener().logoutSuccess();
                        }
                    }
                    LoginCallbackListener callback = AstGamePlatform.getInstance().getLoginCallbackListener();
                    if (callback != null) {
                        callback.loginSuccess(code, u);
                    }
                    SharedPrefUtil.putToCommonPrefs(ctx, "autoLogin", "");
                    // This success event also carries the device locale's country code, unlike the
                    // quick-registration branch.
                    EventUtil.log("loginSDK", u.getUserId(), "success", ctx.getResources().getConfiguration().locale.getCountry());

                    Intent intent = new Intent(ctx, WelcomeActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    ctx.startActivity(intent);
                }

                @Override
                public void onFailure(int code, String msg, Object data) {
                    // For these two codes only, the account is removed by username through both
                    // GameUtils removal calls; other failure codes keep it saved.
                    if (code == 11002 || code == 12002) {
                        GameUtils.removeByUsername(ctx, account.getUsername());
                        GameUtils.removeRememberAccount(ctx, account.getUsername());
                    }
                    if (AstGamePlatform.getInstance().getLoginCallbackListener() != null) {
                        AstGamePlatform.getInstance().getLoginCallbackListener().loginFail(code, msg);
                    }
                    ToastUtil.showToast(ctx, msg);
                    EventUtil.log("loginSDK", "", "failed");
                }
            }).post();
        }
    }

    // 绑定 google
    void bindGoogle(Context context) {
        // Launches the screen through an immutable PendingIntent with request code 0. A
        // CanceledException is only printed, so the caller gets no sign of failure.
        Intent intent = new Intent();
        intent.setClass(context, GoogleBindActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        try {
            pending.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    // 绑定 facebook
    void bindFacebook(Context context) {
        // Same launch pattern as bindGoogle, aimed at the Facebook bind screen.
        Intent intent = new Intent();
        intent.setClass(context, FacebookBindActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        try {
            pending.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    // 绑定 line
    void bindLine(Context context) {
        // Same launch pattern as bindGoogle, aimed at the Line bind screen.
        Intent intent = new Intent();
        intent.setClass(context, LineBindActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        try {
            pending.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    // 解绑
    void unBindDsf(Context ctx, final String type, final BindDsfListener bindDsfListener) {
        // Searches the static userInfo for an identity of the requested type. If several match,
        // the last one wins; with no match, dsfId becomes an empty id.
        final List<DsfInfo> dsfInfos = userInfo.getDsfInfos();
        DsfInfo dsfInfo = null;
        if (dsfInfos != null && dsfInfos.size() > 0) {
            for (DsfInfo dsf : userInfo.getDsfInfos()) {
                if (dsf.getType().equals(type)) {
                    dsfInfo = dsf;
                }
            }
        }
        final String dsfId = dsfInfo == null ? "" : dsfInfo.getDsfId();
        EventUtil.log("unbind", userInfo.getUserId(), type, dsfId, "start");
        // Only the type is sent to the server; dsfId feeds nothing but the start, success and
        // failure events.
        new UnBindDsfHandler(type, SdkInfoConfig.isDebugMode, new HttpCallBack() {

            @Override
            public void onSuccess(int code, String msg, Object data) {
                UserInfo u = (UserInfo) data;
                // The bind flag is recomputed from the identities the server still reports, so
                // unbinding the last one saves the account with flag 0.
                int isBind = CollectionUtil.isEmpty(u.getDsfInfos()) ? 0 : 1;
                Context ctx = AstGamePlatform.getInstance().getmCtx();
                GameUtils.saveAccountInfo(ctx, new GameAccount(isBind, u.getUserId(), u.getUsername(), null, u.getToken()));
                AstGamePlatform.getInstance().setUserInfo(u);
                if (bindDsfListener != null) {
                    bindDsfListener.bindSuccess(code, u);
                }
                EventUtil.log("unbind", u.getUserId(), type, dsfId, "success");
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                if (bindDsfListener != null) {
                    bindDsfListener.bindFail(code, msg);
                }
                // The failure event takes its id from the static userInfo, while the success event
                // uses the id the server returned.
                EventUtil.log("unbind", userInfo.getUserId(), type, dsfId, "failed");
            }
        }).post();
    }

    // fb 登录
    void facebookLogin(Context ctx) {
        // Same PendingIntent launch pattern as the bind methods, aimed at the Facebook login
        // screen.
        Intent intent = new Intent();
        intent.setClass(ctx, FacebookLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        try {
            pending.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    // google 登录
    void googleLogin(Context ctx) {
        // Same PendingIntent launch pattern as the bind methods, aimed at the Google login screen.
        Intent intent = new Intent();
        intent.setClass(ctx, GoogleLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        try {
            pending.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    // line 登录
    void lineLogin(Context ctx) {
        // Same PendingIntent launch pattern as the bind methods, aimed at the Line login screen.
        Intent intent = new Intent();
        intent.setClass(ctx, LineLoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pending = PendingIntent.getActivity(ctx, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        try {
            pending.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }

    // 切换账号
    void switchAccount(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, SwitchAccountActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Unlike the other launchers, this starts the activity directly, so any exception from
        // startActivity reaches the caller.
        ctx.startActivity(intent);
    }

    /**
     * Creates a fresh account on the server. On success it replaces the current user, whether or
     * not one existed.
     */
    void newAccount(final Context ctx) {
        EventUtil.log("newAccount", "", "start");
        new NewAccountHandler(SdkInfoConfig.isDebugMode, new HttpCallBack() {

            @Override
            public void onSuccess(int code, String msg, Object data) {
                final UserInfo u = (UserInfo) data;
                GameUtils.saveAccountInfo(AstGamePlatform.getInstance().getmCtx(), new GameAccount(0, u.getUserId(), u.getUsername(), "", u.getToken()));
                AstGamePlatform.getInstance().setUserInfo(u);
                // Unlike autoLogin, logout is announced whenever a listener is set, even with no
                // previous user. loginSuccess then goes to both the game's listener and the SDK's
                // own listener.
                if (AstGamePlatform.getInstance().getLogoutCallbackListener() != null) {
                    AstGamePlatform.getInstance().getLogoutCallbackListener().logoutSuccess();
                }
                LoginCallbackListener callback = AstGamePlatform.getInstance().getLoginCallbackListener();
                if (callback != null) {
                    callback.loginSuccess(code, u);
                }
                LoginCallbackListener sdkLoginListener = AstGamePlatform.getInstance().getSdkLoginListener();
                if (sdkLoginListener != null) {
                    sdkLoginListener.loginSuccess(code, u);
                }
                SharedPrefUtil.putToCommonPrefs(ctx, "autoLogin", "");
                EventUtil.log("newAccount", u.getUserId(), "success");
                Intent intent = new Intent(ctx, WelcomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                ctx.startActivity(intent);

            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                // Both listeners get the failure, mirroring the success path. Each listener is
                // null-checked on its own.
                LoginCallbackListener callback = AstGamePlatform.getInstance().getLoginCallbackListener();
                if (callback != null) {
                    callback.loginFail(code, msg);
                }
                callback = AstGamePlatform.getInstance().getSdkLoginListener();
                if (callback != null) {
                    callback.loginFail(code, msg);
                }
                ToastUtil.showToast(ctx, msg);
                EventUtil.log("newAccount", "", "failed");
            }
        }).post();
    }

    /**
     * Maps server keys onto UserInfo, renaming accessToken to token and dsfUid to dsfId. Missing
     * keys take the org.json defaults (empty string or 0), so hasPwd is true only when the field
     * is exactly 1.
     */
    public static UserInfo jsonToUser(JSONObject data) {
        try {
            UserInfo u = new UserInfo();
            u.setUserId(data.optString("userId"));
            u.setUniqueId(data.optString("uniqueId"));
            u.setToken(data.optString("accessToken"));
            u.setSign(data.optString("sign"));
            u.setTs(data.optLong("ts"));
            u.setHasPwd(data.optInt("hasPwd") == 1);
            u.setZone(data.optString("zone"));
            // Identities are parsed only when isBinded is 1; otherwise any dsfInfos array is
            // ignored.
            if (data.optInt("isBinded") == 1) {
                u.setBinded(true);
                // If isBinded is 1 but dsfInfos is missing or not an array, optJSONArray gives
                // null and the loop throws. The catch below then turns the whole result into null.
                JSONArray array = data.optJSONArray("dsfInfos");
                for (int i = 0; i < array.length(); i++) {
                    JSONObject j = array.getJSONObject(i);
                    DsfInfo dsfInfo = new DsfInfo();
                    dsfInfo.setNickname(j.optString("nickname"));
                    dsfInfo.setType(j.optString("type"));
                    dsfInfo.setDsfId(j.optString("dsfUid"));
                    // Each array element becomes one DsfInfo appended in array order, so its order
                    // matches the server's.
                    u.getDsfInfos().add(dsfInfo);
                }
            } else {
                u.setBinded(false);
            }
            return u;
        } catch (Exception e) {
            // Any parse failure is logged and the method returns null, so callers must check the
            // result for null.
            LogUtils.e(TAG, "jsonToUser", e);
        }
        return null;
    }
}
