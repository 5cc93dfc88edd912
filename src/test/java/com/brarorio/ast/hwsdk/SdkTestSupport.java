/*
 * Shared helpers for the Robolectric tests. freshSdk resets the SDK's static state and starts an
 * SdkServer, init or initWithListeners then runs the platform's init, and the login helpers drive
 * whole sign-in flows. Every wait goes through await, which runs the main looper between checks of
 * a condition, so callbacks posted there and replies from other threads can land. Screen helpers
 * work on Robolectric's queue of started activities: openNext pops and builds the next one,
 * forgetStartedScreens drains it, and finishForResult answers a screen's pending request. Tests
 * call freshSdk first, then init, before the other helpers.
 */
package com.brarorio.ast.hwsdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.android.billingclient.api.StandInPlayStore;
import com.brarorio.ast.hwsdk.config.AstObbConfig;
import com.brarorio.ast.hwsdk.config.SdkInfoConfig;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.http.HttpCallBack;
import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.activity.login.GoogleLoginActivity;
import com.brarorio.ast.hwsdk.listener.InitCallbackListener;
import com.brarorio.ast.hwsdk.listener.LoginCallbackListener;
import com.brarorio.ast.hwsdk.listener.LogoutCallbackListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.manager.UserManager;
import com.brarorio.ast.hwsdk.pojo.AstAppInfo;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.view.AstDialog;
import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import standin.SdkServer;

/** Test plumbing: the server stand-in, a fresh SDK state per test, and waiting on the main looper. */
public final class SdkTestSupport {
    /**
     * Game id put into every AstAppInfo built here; ShareInviteTest also expects it in the query
     * of the invite link.
     */
    public static final int GAME_ID = 1001;

    private SdkTestSupport() {
    }

    /** Starts the server stand-in and puts the SDK's process-wide state back to a fresh start. */
    public static SdkServer freshSdk() throws Exception {
        SdkServer server = SdkServer.start();
        // A new AstGamePlatform is built through its declared no-argument constructor and written
        // into the static field "instance". setAccessible lets this work even when both are
        // private. As a result, getInstance hands each test an object with no listeners or login
        // left over from an earlier test.
        Constructor<AstGamePlatform> constructor = AstGamePlatform.class.getDeclaredConstructor();
        constructor.setAccessible(true);
        Field instance = AstGamePlatform.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, constructor.newInstance());
        // These statics and library states outlive a single test in the same process, so each is
        // put back to its empty value; changeMode is called only while useIp is set.
        UserManager.userInfo = null;
        if (UrlConfig.useIp) {
            UrlConfig.changeMode();
        }
        SdkInfoConfig.gaid = null;
        AstObbConfig.useObb = false;
        SdkInfoConfig.appsflyer_id = null;
        StandInPlayStore.reset();
        AccessToken.setCurrentAccessToken(null);
        GraphRequest.clearFriends();
        return server;
    }

    public static AstAppInfo appInfo(int orientation) {
        AstAppInfo info = new AstAppInfo();
        info.setGameId(GAME_ID);
        info.setGameName("Test Game");
        info.setSource("yx");
        info.setSubSource("test");
        info.setDebug(true);
        info.setOrientationType(orientation);
        return info;
    }

    /** Runs the SDK's init as a game does and waits for its result; returns the failure text or null. */
    public static String init(int orientation) throws Exception {
        // One-element arrays serve as writable holders, since the anonymous listener can capture
        // only final locals.
        final String[] result = new String[1];
        final boolean[] done = new boolean[1];
        AstGamePlatform.getInstance().init(app(), appInfo(orientation), new InitCallbackListener() {
            @Override
            public void initSuccess() {
                done[0] = true;
            }

            @Override
            public void initFail(String errorMsg) {
                // The message is stored before done is set, so once await sees done the result is
                // already in place; on success result[0] stays null.
                result[0] = errorMsg;
                done[0] = true;
            }
        });
        await(() -> done[0]);
        return result[0];
    }

    /** Runs init, forgets the screens it opened, and hands the game's listeners to the SDK. */
    public static AstGamePlatform initWithListeners(int orientation, Events game) throws Exception {
        init(orientation);
        // The screens that init started are dropped, so the next openNext sees only screens the
        // test itself caused.
        forgetStartedScreens();
        AstGamePlatform platform = AstGamePlatform.getInstance();
        platform.setLoginCallbackListener(game);
        platform.setLogoutCallbackListener(game.logout());
        return platform;
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Lets the main looper run until the condition holds; background replies arrive meanwhile. */
    public static void await(Callable<Boolean> condition) throws Exception {
        await(20000, condition);
    }

    public static void await(long millis, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!condition.call()) {
            // Fails once the deadline has passed while the condition is still false. With the
            // 20000 ms default and 10 ms sleeps, that is about two thousand passes at most.
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            // The short sleep gives work on other threads time to finish and post its result
            // before the next check.
            Thread.sleep(10);
        }
    }

    /** What a handler's callback heard: whether it succeeded, with its code, message and data. */
    public static final class Reply extends HttpCallBack {
        /**
         * Null means no callback yet. The field is volatile and written last in heard, so a thread
         * that sees it non-null also sees the code, message and data written before it.
         */
        public volatile Boolean success;
        public int code;
        public String message;
        public Object data;

        @Override
        public void onSuccess(int code, String message, Object data) {
            heard(true, code, message, data);
        }

        @Override
        public void onFailure(int code, String message, Object data) {
            heard(false, code, message, data);
        }

        private void heard(boolean success, int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
            this.success = success;
        }

        public Reply await() throws Exception {
            SdkTestSupport.await(() -> success != null);
            return this;
        }
    }

    /** What the game's listeners heard, in order: "login:<userId>", "loginFail:<code>", "logout". */
    public static final class Events extends LoginCallbackListener {
        /**
         * Adds from the listeners and the size and get calls from the waiting test all take one
         * lock, because the list is wrapped by Collections.synchronizedList.
         */
        public final List<String> heard = Collections.synchronizedList(new ArrayList<String>());

        @Override
        public void loginSuccess(int type, UserInfo userInfo) {
            heard.add("login:" + userInfo.getUserId());
        }

        @Override
        public void loginFail(int type, String errorMsg) {
            // Records the type argument, not the message, so "loginFail:-1" means the SDK reported
            // type -1.
            heard.add("loginFail:" + type);
        }

        public LogoutCallbackListener logout() {
            return new LogoutCallbackListener() {
                @Override
                public void logoutSuccess() {
                    heard.add("logout");
                }

                @Override
                public void logoutFail() {
                    heard.add("logoutFail");
                }
            };
        }

        public void awaitCount(int count) throws Exception {
            // Waits for at least count entries, not exactly count, so an extra event after the
            // awaited one does not hang the test.
            await(() -> heard.size() >= count);
        }

        public String last() {
            return heard.get(heard.size() - 1);
        }
    }

    /** Logs in as the game does on a first run (quick registration), with these listeners. */
    public static UserInfo loginAsNewGuest(Events events) throws Exception {
        AstGamePlatform platform = AstGamePlatform.getInstance();
        platform.setLoginCallbackListener(events);
        platform.setLogoutCallbackListener(events.logout());
        // Counting the entries already heard lets the helper wait for one new event, even when
        // these listeners have heard earlier ones.
        int before = events.heard.size();
        platform.login(app());
        events.awaitCount(before + 1);
        forgetStartedScreens();
        // Any event ends the wait, loginFail included, so this returns whatever user the platform
        // holds at that point.
        return platform.getUserInfo();
    }

    public static void forgetStartedScreens() {
        // Each getNextStartedActivity call removes one intent from Robolectric's record, so the
        // empty loop drains the record until it returns null.
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // drop it
        }
    }

    /** Finishes the sign-in or dialog that the screen started for a result, as the user would. */
    public static void finishForResult(Activity screen, int resultCode, Intent data) throws Exception {
        final ShadowActivity shadow = shadowOf(screen);
        // peek leaves the request in place while polling. The following get removes it, and its
        // intent goes back to the screen's result handling together with resultCode and data.
        await(() -> shadow.peekNextStartedActivityForResult() != null);
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, resultCode, data);
    }

    public static Intent googleAccount(String id, String name) {
        return new Intent().putExtra(GoogleSignIn.EXTRA_ID, id).putExtra(GoogleSignIn.EXTRA_DISPLAY_NAME, name);
    }

    /** Waits for the SDK's AstDialog and taps its button ("positive" or "negative"). */
    public static AstDialog answerDialog(String button) throws Exception {
        // The dialog must be an AstDialog and also be showing, so an older dialog, or one not yet
        // shown, is not tapped.
        await(() -> ShadowDialog.getLatestDialog() instanceof AstDialog && ShadowDialog.getLatestDialog().isShowing());
        AstDialog dialog = (AstDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(id(button)).performClick();
        return dialog;
    }

    /** Logs in with a Google account that is new to the server, which binds it to a new game account. */
    public static UserInfo loginWithNewGoogleAccount(Events events, String googleId) throws Exception {
        AstGamePlatform platform = AstGamePlatform.getInstance();
        platform.setLoginCallbackListener(events);
        int before = events.heard.size();
        // With null there is no second login listener, so only events hears the result; unlike
        // loginAsNewGuest, no logout listener is set here.
        platform.googleLogin(app(), null);
        finishForResult(openNext(GoogleLoginActivity.class), Activity.RESULT_OK, googleAccount(googleId, "G " + googleId));
        // The positive button accepts the offer to bind the new Google account, and the login goes
        // on from there.
        answerDialog("positive");
        events.awaitCount(before + 1);
        forgetStartedScreens();
        return platform.getUserInfo();
    }

    public static int id(String name) {
        return BaseActivity.getResIdByName(app(), "id", name);
    }

    /** Opens the next screen that the SDK started, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T openNext(Class<T> type) throws Exception {
        final Intent[] next = new Intent[1];
        // The assignment inside the condition keeps the popped intent in next[0]. Because each
        // poll removes an intent, any unrelated screen still queued ahead is the one checked
        // below.
        await(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertTrue("expected " + type.getSimpleName() + " but got " + next[0].getComponent(),
                next[0].getComponent() != null && next[0].getComponent().getClassName().equals(type.getName()));
        // setup() takes the activity through create, start and resume with the started intent, as
        // the system would.
        return Robolectric.buildActivity(type, next[0]).setup().get();
    }
}
