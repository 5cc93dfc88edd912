/*
 * Wires the example game to the SDK's singleton platform: onCreate registers login, logout, pay
 * and advertising-id listeners that only print what they receive, then fills an AstAppInfo and
 * calls init. Login is requested from inside initSuccess, so it waits for init to finish.
 * openHelpdesk depends on a logged-in user already being stored in the platform.
 */
package com.brarorio.example;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;

import com.brarorio.ast.hwsdk.listener.GetGaidListener;
import com.brarorio.ast.hwsdk.listener.InitCallbackListener;
import com.brarorio.ast.hwsdk.listener.LoginCallbackListener;
import com.brarorio.ast.hwsdk.listener.LogoutCallbackListener;
import com.brarorio.ast.hwsdk.listener.PayCallbackListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.AstAppInfo;
import com.brarorio.ast.hwsdk.pojo.UserInfo;

import java.util.Map;

import net.garrimex.HelpdeskActivity;

/**
 * The game's part, and no more: builds its AstAppInfo, prints what the SDK's listeners hear, calls
 * init and, once init succeeds, loginShowFirst; its help button opens the helpdesk for the player.
 */
public class ExampleGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every call here and in openHelpdesk goes to the same platform instance, so the listeners
        // set below are the ones the SDK's login screens read later.
        final AstGamePlatform sdk = AstGamePlatform.getInstance();
        sdk.setLoginCallbackListener(new LoginCallbackListener() {
            @Override
            public void loginSuccess(int type, UserInfo userInfo) {
                print("loginSuccess: user " + userInfo.getUserId());
            }

            @Override
            public void loginFail(int type, String errorMsg) {
                print("loginFail " + type + ": " + errorMsg);
            }
        });
        sdk.setLogoutCallbackListener(new LogoutCallbackListener() {
            @Override
            public void logoutSuccess() {
                print("logoutSuccess");
            }

            @Override
            public void logoutFail() {
                print("logoutFail");
            }
        });
        sdk.setPayCallbackListener(new PayCallbackListener() {
            @Override
            public void paySuccess(Map<String, Object> orderMap, String purchase) {
                print("paySuccess: " + orderMap.get("product_name"));
            }

            @Override
            public void payFail(Map<String, Object> orderMap, String errorMsg) {
                print("payFail: " + errorMsg);
            }
        });
        sdk.setGetGaidListener(new GetGaidListener() {
            @Override
            public void success(String gaid) {
                print("advertising id: " + gaid);
            }
        });

        // Identifies the game to the SDK: game id 1001, source yx with sub-source example, debug
        // mode on, and portrait orientation.
        AstAppInfo appInfo = new AstAppInfo();
        appInfo.setGameId(1001);
        appInfo.setGameName("Example Game");
        appInfo.setSource("yx");
        appInfo.setSubSource("example");
        appInfo.setDebug(true);
        appInfo.setOrientationType(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        sdk.init(getApplicationContext(), appInfo, new InitCallbackListener() {
            @Override
            public void initSuccess() {
                print("initSuccess");
                // Runs only after a successful init and passes this activity, whereas init
                // received the application context.
                sdk.loginShowFirst(ExampleGameActivity.this);
            }

            @Override
            public void initFail(String errorMsg) {
                print("initFail: " + errorMsg);
            }
        });
    }

    /** What the game's help button does: the player's tickets in the helpdesk module. */
    public void openHelpdesk() {
        // Dereferences the stored user without a check, so call it only once login has stored a
        // user; ExampleGameRun waits for getUserInfo to be non-null first.
        UserInfo player = AstGamePlatform.getInstance().getUserInfo();
        startActivity(new Intent(this, HelpdeskActivity.class).putExtra(HelpdeskActivity.EXTRA_USER_ID, player.getUserId()));
    }

    /**
     * Prefixes every line so the game's output can be told apart in the console.
     */
    private static void print(String line) {
        System.out.println("[example game] " + line);
    }
}
