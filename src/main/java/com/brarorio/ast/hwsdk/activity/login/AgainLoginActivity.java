/*
 * Lists the saved accounts from the launching intent in a dialog and acts on messages sent to the
 * handler given to OptionsAdapter: what 1 logs in with the chosen account's token, what 2 deletes
 * it. Login success saves the account, stores the user, notifies the listeners, opens
 * WelcomeActivity and finishes; failure notifies the same listeners and shows a toast.
 */
package com.brarorio.ast.hwsdk.activity.login;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.ListView;

import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.activity.WelcomeActivity;
import com.brarorio.ast.hwsdk.adapter.OptionsAdapter;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.http.handler.login.LoginWithTokenHandler;
import com.brarorio.ast.hwsdk.listener.LoginCallbackListener;
import com.brarorio.ast.hwsdk.listener.LogoutCallbackListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.GameAccount;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.CollectionUtil;
import com.brarorio.ast.hwsdk.util.EventUtil;
import com.brarorio.ast.hwsdk.util.GameUtils;
import com.brarorio.ast.hwsdk.util.SharedPrefUtil;
import com.brarorio.ast.hwsdk.util.ToastUtil;

import java.util.ArrayList;

/**
 * 游客历史账号：选择一个账号用它的 token 重新登录，或删除它
 */
public class AgainLoginActivity extends BaseActivity {
    private ArrayList<GameAccount> accounts;
    /**
     * Display labels, kept index-aligned with accounts so a list position picks the same account
     * in both.
     */
    private ArrayList<String> names = new ArrayList<>();
    private OptionsAdapter adapter;

    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                // The index is a list position, read from the message's data bundle under
                // selIndex.
                login(accounts.get(msg.getData().getInt("selIndex")));
            } else if (msg.what == 2) {
                int index = msg.getData().getInt("delIndex");
                // Removes the entry from saved storage and from both lists at the same index,
                // keeping them aligned; e.g. deleting position 1 of three leaves two rows, and
                // deleting the last one closes the screen.
                GameUtils.removeByUsername(AgainLoginActivity.this, accounts.remove(index).getUsername());
                names.remove(index);
                adapter.notifyDataSetChanged();
                if (accounts.isEmpty()) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing or empty list closes the screen at once, before any dialog is built.
        accounts = getIntent().getParcelableArrayListExtra("accounts");
        if (CollectionUtil.isEmpty(accounts)) {
            finish();
            return;
        }
        for (GameAccount account : accounts) {
            names.add(getStringByName(this, "ast_mob_sdk_usercenter_guest") + account.getUserId());
        }
        dialog = new Dialog(this, getResIdByName(this, "style", "ast_mob_sdk_loading_FullHeightDialog"));
        dialog.setContentView(getResIdByName(this, "layout", "ast_mob_sdk_again_login"));
        dialog.setCanceledOnTouchOutside(true);
        // Cancelling the dialog, including by a touch outside it, finishes the activity.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                finish();
            }
        });
        ListView listView = (ListView) dialog.findViewById(getResIdByName(this, "id", "account_list"));
        adapter = new OptionsAdapter(this, handler, names);
        listView.setAdapter(adapter);
        dialog.show();
        // 自动登录时直接使用最近的账号
        if (getIntent().getBooleanExtra("autoLogin", false)) {
            login(accounts.get(0));
        }
    }

    /**
     * 与 UserManager 的自动登录相同：用选中账号的 token 登录
     */
    private void login(final GameAccount account) {
        // The application context is used in the callbacks because they may run after this
        // activity has finished.
        final Context context = getApplicationContext();
        EventUtil.log("loginSDK", account.getUserId(), "start");
        new LoginWithTokenHandler(account.getUserId(), account.getToken(), SdkInfoConfig.isDebugMode, new HttpCallBack() {
            @Override
            public void onSuccess(int code, String msg, Object data) {
                UserInfo u = (UserInfo) data;
                AstGamePlatform platform = AstGamePlatform.getInstance();
                // Read before setUserInfo replaces it, so a non-null value means a user was
                // already logged in.
                UserInfo oldUser = platform.getUserInfo();
                // An account with any third-party entries in getDsfInfos is saved as bound (1),
                // otherwise unbound (0); the password field is saved empty, with the token from
                // the response.
                int isBind = CollectionUtil.isEmpty(u.getDsfInfos()) ? 0 : 1;
                GameUtils.saveAccountInfo(context, new GameAccount(isBind, u.getUserId(), u.getUsername(), "", u.getToken()));
                platform.setUserInfo(u);
                LogoutCallbackListener logoutCallback = platform.getLogoutCallbackListener();
                // Logout is reported before login, so the game sees the previous user leave before
                // the new one arrives.
                if (logoutCallback != null && oldUser != null) {
                    logoutCallback.logoutSuccess();
                }
                LoginCallbackListener callback = platform.getLoginCallbackListener();
                if (callback != null) {
                    callback.loginSuccess(code, u);
                }
                LoginCallbackListener sdkLoginListener = platform.getSdkLoginListener();
                if (sdkLoginListener != null) {
                    sdkLoginListener.loginSuccess(code, u);
                }
                SharedPrefUtil.putToCommonPrefs(context, "autoLogin", "");
                EventUtil.log("loginSDK", u.getUserId(), "success");
                Intent intent = new Intent(context, WelcomeActivity.class);
                // Starting an activity from the application context needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                finish();
            }

            @Override
            public void onFailure(int code, String msg, Object data) {
                // 11002 and 12002 are the codes CodeTransfer maps to a banned account and a banned
                // device; such an account is passed by username to both removeByUsername and
                // removeRememberAccount.
                if (code == 11002 || code == 12002) {
                    GameUtils.removeByUsername(context, account.getUsername());
                    GameUtils.removeRememberAccount(context, account.getUsername());
                }
                LoginCallbackListener callback = AstGamePlatform.getInstance().getLoginCallbackListener();
                if (callback != null) {
                    callback.loginFail(code, msg);
                }
                LoginCallbackListener sdkLoginListener = AstGamePlatform.getInstance().getSdkLoginListener();
                if (sdkLoginListener != null) {
                    sdkLoginListener.loginFail(code, msg);
                }
                // The screen stays open on failure, so the user can pick another account or retry.
                ToastUtil.showToast(context, msg);
                EventUtil.log("loginSDK", "", "failed");
            }
        }).post();
    }
}
