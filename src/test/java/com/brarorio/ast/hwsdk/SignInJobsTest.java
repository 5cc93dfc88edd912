/*
 * Robolectric tests of logging in and binding through the Google, Facebook and Line sign-in
 * screens. Each test resets the SDK with freshSdk and runs init with game already set as the
 * platform's login and logout listener. sdk is passed to each login call, so tests can compare
 * what each listener hears. A flow opens the sign-in screen the platform started, finishes its
 * request with a result code and profile extras, and, for accounts new to the server, answers the
 * AstDialog that follows. Bind tests first log in as a new guest and then check the server's
 * binding list.
 */
package com.brarorio.ast.hwsdk;

import static com.brarorio.ast.hwsdk.SdkTestSupport.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;

import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.activity.WelcomeActivity;
import com.brarorio.ast.hwsdk.activity.bind.FacebookBindActivity;
import com.brarorio.ast.hwsdk.activity.bind.GoogleBindActivity;
import com.brarorio.ast.hwsdk.activity.bind.LineBindActivity;
import com.brarorio.ast.hwsdk.activity.login.FacebookLoginActivity;
import com.brarorio.ast.hwsdk.activity.login.GoogleLoginActivity;
import com.brarorio.ast.hwsdk.activity.login.LineLoginActivity;
import com.brarorio.ast.hwsdk.listener.BindDsfCallbackListerner;
import com.brarorio.ast.hwsdk.listener.BindDsfListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.GameUtils;
import com.facebook.login.LoginManager;
import com.linecorp.linesdk.auth.LineLoginApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    private SdkServer server;
    private AstGamePlatform platform;
    /**
     * Registered once at init as the platform's login and logout listener.
     */
    private final SdkTestSupport.Events game = new SdkTestSupport.Events();
    /**
     * Passed to each login call as that call's own listener.
     */
    private final SdkTestSupport.Events sdk = new SdkTestSupport.Events();

    /** What the bind listeners heard: "bind:<types>" or "bindFail:<code>". */
    private static final class BindEvents extends BindDsfListener {
        /**
         * Holds only the latest callback; it is volatile because the test polls it through await.
         */
        volatile String heard;

        @Override
        public void bindSuccess(int type, UserInfo userInfo) {
            heard = "bind:" + types(userInfo);
        }

        @Override
        public void bindFail(int type, String errorMsg) {
            heard = "bindFail:" + type;
        }
    }

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.freshSdk();
        platform = SdkTestSupport.initWithListeners(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, game);
    }

    private static Intent facebook(String id, String name) {
        return new Intent().putExtra(LoginManager.EXTRA_USER_ID, id).putExtra(LoginManager.EXTRA_NAME, name);
    }

    private static Intent line(String id, String name) {
        return new Intent().putExtra(LineLoginApi.EXTRA_USER_ID, id).putExtra(LineLoginApi.EXTRA_DISPLAY_NAME, name);
    }

    private static String types(UserInfo user) {
        // Joins the bound account types in list order with commas, e.g. google then facebook gives
        // "google,facebook"; with no bindings it gives an empty string.
        StringBuilder types = new StringBuilder();
        for (int i = 0; i < user.getDsfInfos().size(); i++) {
            types.append(i == 0 ? "" : ",").append(user.getDsfInfos().get(i).getType());
        }
        return types.toString();
    }

    @Test
    public void googleLoginOffersToBindAnUnboundAccountThenLogsItInAgain() throws Exception {
        platform.googleLogin(app(), sdk);
        SdkTestSupport.finishForResult(SdkTestSupport.openNext(GoogleLoginActivity.class), Activity.RESULT_OK, SdkTestSupport.googleAccount("g-1", "Gina"));
        // A Google account new to the server brings up the bind offer; accepting it creates the
        // binding and logs in.
        SdkTestSupport.answerDialog("positive");
        sdk.awaitCount(1);
        UserInfo user = platform.getUserInfo();
        assertEquals("google", types(user));
        // The game's listener hears the same login as the per-call listener.
        assertEquals(Arrays.asList("login:" + user.getUserId()), game.heard);
        // The login is also saved to the local history of users, with type 1 for this Google
        // login.
        assertEquals(1, GameUtils.getHistoryUserList(app()).get(0).getType());
        // Opening the welcome screen checks that the successful login started it.
        SdkTestSupport.openNext(WelcomeActivity.class);

        platform.googleLogin(app(), sdk);
        SdkTestSupport.finishForResult(SdkTestSupport.openNext(GoogleLoginActivity.class), Activity.RESULT_OK, SdkTestSupport.googleAccount("g-1", "Gina"));
        // A second Google login while still logged in only shows the logged_in toast.
        SdkTestSupport.await(() -> BaseActivity.getStringByName(app(), "logged_in").equals(ShadowToast.getTextOfLatestToast()));
        // That second attempt sends no new event to sdk.
        assertEquals(1, sdk.heard.size());

        // After the user is cleared, the same Google account is already bound, so login goes
        // through without a dialog and returns the same user id.
        platform.setUserInfo(null);
        platform.googleLogin(app(), sdk);
        SdkTestSupport.finishForResult(SdkTestSupport.openNext(GoogleLoginActivity.class), Activity.RESULT_OK, SdkTestSupport.googleAccount("g-1", "Gina"));
        sdk.awaitCount(2);
        assertEquals("login:" + user.getUserId(), sdk.last());
    }

    @Test
    public void googleLoginCancelledTellsBothLoginListeners() throws Exception {
        platform.googleLogin(app(), sdk);
        GoogleLoginActivity screen = SdkTestSupport.openNext(GoogleLoginActivity.class);
        SdkTestSupport.finishForResult(screen, Activity.RESULT_CANCELED, null);
        // A cancelled Google sign-in reports type -1 to both listeners, while the Facebook and
        // Line cancels below report 0.
        assertEquals("loginFail:-1", game.last());
        assertEquals("loginFail:-1", sdk.last());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void facebookLoginReadsTheProfileAndLogsIn() throws Exception {
        platform.facebookLogin(app(), sdk);
        SdkTestSupport.finishForResult(SdkTestSupport.openNext(FacebookLoginActivity.class), Activity.RESULT_OK, facebook("fb-1", "Fay"));
        SdkTestSupport.answerDialog("positive");
        sdk.awaitCount(1);
        assertEquals("facebook", types(platform.getUserInfo()));
        assertEquals("Fay", platform.getUserInfo().getDsfInfos().get(0).getNickname());
    }

    @Test
    public void facebookLoginCancelledTellsBothLoginListeners() throws Exception {
        platform.facebookLogin(app(), sdk);
        FacebookLoginActivity screen = SdkTestSupport.openNext(FacebookLoginActivity.class);
        // The latest dialog at this point cannot be dismissed by touching outside it.
        assertFalse(shadowOf(ShadowDialog.getLatestDialog()).isCancelableOnTouchOutside());
        SdkTestSupport.finishForResult(screen, Activity.RESULT_CANCELED, null);
        assertEquals("loginFail:0", game.last());
        assertEquals("loginFail:0", sdk.last());
    }

    @Test
    public void declinedBindOfferFailsTheLoginWithNotBound() throws Exception {
        platform.lineLogin(app(), sdk);
        SdkTestSupport.finishForResult(SdkTestSupport.openNext(LineLoginActivity.class), Activity.RESULT_OK, line("l-0", "Lou"));
        SdkTestSupport.answerDialog("negative");
        // Declining the offer fails the login with the server's NOT_BOUND code and leaves no user
        // on the platform.
        assertEquals("loginFail:" + SdkServer.NOT_BOUND, sdk.last());
        assertNull(platform.getUserInfo());
    }

    @Test
    public void lineLoginLogsInAndItsCancelTellsTheLoginListeners() throws Exception {
        platform.lineLogin(app(), sdk);
        SdkTestSupport.finishForResult(SdkTestSupport.openNext(LineLoginActivity.class), Activity.RESULT_OK, line("l-1", "Lee"));
        SdkTestSupport.answerDialog("positive");
        sdk.awaitCount(1);
        assertEquals("line", types(platform.getUserInfo()));

        platform.lineLogin(app(), sdk);
        SdkTestSupport.finishForResult(SdkTestSupport.openNext(LineLoginActivity.class), Activity.RESULT_CANCELED, null);
        assertEquals("loginFail:0", sdk.last());
        assertEquals("loginFail:0", game.last());
    }

    @Test
    public void bindAndUnbindGoogle() throws Exception {
        UserInfo guest = SdkTestSupport.loginAsNewGuest(game);
        BindEvents bind = new BindEvents();
        final String[] told = new String[1];
        // The platform-wide bind listener hears the bind as well as the listener passed to
        // bindGoogle.
        platform.setBindDsfCallbackListerner(new BindDsfCallbackListerner() {
            @Override
            public void bindSuccess(int type, UserInfo userInfo) {
                told[0] = "bind:" + types(userInfo);
            }

            @Override
            public void bindFail(int type, String errorMsg) {
                told[0] = "bindFail";
            }
        });
        platform.bindGoogle(app(), bind);
        SdkTestSupport.finishForResult(SdkTestSupport.openNext(GoogleBindActivity.class), Activity.RESULT_OK, SdkTestSupport.googleAccount("g-2", "Gus"));
        // Binding uses the logged-in guest with no dialog; the wait ends at the first bind
        // callback.
        SdkTestSupport.await(() -> bind.heard != null);
        assertEquals("bind:google", bind.heard);
        assertEquals("bind:google", told[0]);
        assertEquals(Arrays.asList("google"), server.bindingTypes(guest.getUserId()));

        BindEvents unbind = new BindEvents();
        platform.unBindGoogle(app(), unbind);
        SdkTestSupport.await(() -> unbind.heard != null);
        // Unbinding reports through bindSuccess with the remaining types, which is an empty string
        // here.
        assertEquals("bind:", unbind.heard);
        assertTrue(platform.getUserInfo().getDsfInfos().isEmpty());
        assertTrue(server.bindingTypes(guest.getUserId()).isEmpty());
    }

    @Test
    public void bindAndUnbindFacebook() throws Exception {
        UserInfo guest = SdkTestSupport.loginAsNewGuest(game);
        BindEvents bind = new BindEvents();
        platform.bindFacebook(app(), bind);
        FacebookBindActivity screen = SdkTestSupport.openNext(FacebookBindActivity.class);
        SdkTestSupport.finishForResult(screen, Activity.RESULT_OK, facebook("fb-2", "Flo"));
        SdkTestSupport.await(() -> bind.heard != null);
        assertEquals("bind:facebook", bind.heard);
        // The bind screen finishes itself once the bind has been reported.
        assertTrue(screen.isFinishing());

        BindEvents unbind = new BindEvents();
        platform.unBindFacebook(app(), unbind);
        SdkTestSupport.await(() -> unbind.heard != null);
        assertTrue(server.bindingTypes(guest.getUserId()).isEmpty());
    }

    @Test
    public void bindAndUnbindLine() throws Exception {
        UserInfo guest = SdkTestSupport.loginAsNewGuest(game);
        BindEvents bind = new BindEvents();
        platform.bindLine(app(), bind);
        SdkTestSupport.finishForResult(SdkTestSupport.openNext(LineBindActivity.class), Activity.RESULT_OK, line("l-2", "Lia"));
        SdkTestSupport.await(() -> bind.heard != null);
        assertEquals("bind:line", bind.heard);

        BindEvents unbind = new BindEvents();
        platform.unBindLine(app(), unbind);
        SdkTestSupport.await(() -> unbind.heard != null);
        assertTrue(server.bindingTypes(guest.getUserId()).isEmpty());
    }

    @Test
    public void bindingIsRefusedWhenNobodyIsLoggedIn() throws Exception {
        BindEvents bind = new BindEvents();
        platform.bindGoogle(app(), bind);
        // Binding with nobody logged in is refused by the login_first toast.
        assertEquals(BaseActivity.getStringByName(app(), "login_first"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // The refusal opens no screen and calls neither bind callback.
        assertFalse(bind.heard != null);
    }
}
