/*
 * Drives the user-center screen under Robolectric and checks how each tab reacts to clicks,
 * confirm dialogs and replies from the SdkServer that setUp gets from SdkTestSupport.freshSdk.
 * Each test first initialises the platform in an orientation. It then logs in through
 * SdkTestSupport as a guest or with a bound account, opens the center with openUserCenter and
 * works its views by resource-id name. Clicks go through click, which drains the main looper so
 * that posted UI work has run before the assertions. Steps that wait on a server reply poll with
 * SdkTestSupport.await instead. The platform singleton and the game recorder carry the session
 * from login through the center to the assertions.
 */
package com.brarorio.ast.hwsdk;

import static com.brarorio.ast.hwsdk.SdkTestSupport.app;
import static com.brarorio.ast.hwsdk.SdkTestSupport.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.activity.PrivacyActivity;
import com.brarorio.ast.hwsdk.activity.bind.GoogleBindActivity;
import com.brarorio.ast.hwsdk.activity.center.UserMainActivity;
import com.brarorio.ast.hwsdk.activity.login.GoogleLoginActivity;
import com.brarorio.ast.hwsdk.config.CodeTransfer;
import com.brarorio.ast.hwsdk.config.UrlConfig;
import com.brarorio.ast.hwsdk.listener.PrivacyListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.GameUtils;
import com.brarorio.ast.hwsdk.util.SharedPrefUtil;
import com.brarorio.ast.hwsdk.view.AstDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class UserCenterTest {
    /**
     * Queried after UI actions to confirm what the server holds, such as a user's binding types or
     * whether a password is set.
     */
    private SdkServer server;
    private AstGamePlatform platform;
    /**
     * Records the callbacks the platform sends to the game. last() returns the newest one, for
     * example "logout" or "login:" followed by the user id.
     */
    private final SdkTestSupport.Events game = new SdkTestSupport.Events();

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from the SDK state that freshSdk sets up and
        // has its own server handle to query.
        server = SdkTestSupport.freshSdk();
        platform = AstGamePlatform.getInstance();
    }

    /**
     * Must run before any login in a test. It passes the recorder's listeners in, so that later
     * events reach game.
     */
    private void init(int orientation) throws Exception {
        SdkTestSupport.initWithListeners(orientation, game);
    }

    /**
     * The center is launched through the platform, as the game would do it. Robolectric's
     * next-started activity is then taken as the center instance, and the looper is idled so that
     * the first tab is laid out before the caller inspects it.
     */
    private UserMainActivity openUserCenter() throws Exception {
        platform.userCenter(app());
        UserMainActivity center = SdkTestSupport.openNext(UserMainActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return center;
    }

    /**
     * Idling after the click matters: handlers that post a tab switch or a toast would not have
     * run yet, and the assertion that follows would see the old screen.
     */
    private static void click(Activity screen, String name) {
        screen.findViewById(id(name)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Throws a NullPointerException if the current layout has no view with that id, which is what
     * happens after the center switches to a tab that lacks it.
     */
    private static String text(Activity screen, String name) {
        return ((TextView) screen.findViewById(id(name))).getText().toString();
    }

    /**
     * Resolves localized text by resource name, so the expected strings follow the app's resources
     * rather than hard-coded copies.
     */
    private static String string(String name) {
        return BaseActivity.getStringByName(app(), name);
    }

    private static void type(AstDialog dialog, String text) {
        ((EditText) dialog.findViewById(id("alert_input"))).setText(text);
    }

    @Test
    public void userCenterOpensTheTabThatAutoLoginSelectsAndSwitchesTabs() throws Exception {
        init(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        UserInfo guest = SdkTestSupport.loginAsNewGuest(game);
        UserMainActivity center = openUserCenter();
        assertEquals("ID:" + guest.getUserId(), text(center, "user_id"));
        assertEquals(string("ast_mob_sdk_usercenter_name_guest"), text(center, "display_name"));

        click(center, "newgame_layout");
        assertNotNull(center.findViewById(id("continue_layout")));
        click(center, "close_layout");
        assertTrue(center.isFinishing());

        // With the common pref autoLogin set to "false", the next center is expected to open on
        // the login-choice tab, which is why user_id is then absent.
        SharedPrefUtil.putToCommonPrefs(app(), "autoLogin", "false");
        UserMainActivity again = openUserCenter();
        assertNotNull(again.findViewById(id("facebook_layout")));
        assertNull(again.findViewById(id("user_id")));
    }

    @Test
    public void landscapeHelpLoadsTheHelpPageAndOtherLoginNeedsTheConfirmPhrase() throws Exception {
        init(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        SdkTestSupport.loginAsNewGuest(game);
        UserMainActivity center = openUserCenter();
        click(center, "help_layout");
        final WebView help = (WebView) center.findViewById(id("help_view"));
        // The WebView loads off the click, so the test polls until Robolectric has recorded a URL.
        SdkTestSupport.await(() -> shadowOf(help).getLastLoadedUrl() != null);
        assertTrue(shadowOf(help).getLastLoadedUrl().contains("/page/help?gameId=" + SdkTestSupport.GAME_ID));

        click(center, "other_btn_login_layout");
        // The confirm prompt is the most recently shown dialog. Its alert_input field holds the
        // phrase that the positive button checks.
        AstDialog dialog = (AstDialog) ShadowDialog.getLatestDialog();
        type(dialog, "nope");
        dialog.findViewById(id("positive")).performClick();
        // Read right after the click with no waiting, so rejecting a wrong phrase happens
        // synchronously in the button handler.
        assertEquals(string("ast_mob_sdk_changeuser_guest_alert_hint"), ShadowToast.getTextOfLatestToast());
        type(dialog, string("ast_mob_sdk_changeuser_guest_alert_need_input").toLowerCase());
        dialog.findViewById(id("positive")).performClick();
        // The accepted phrase starts a real login round trip, so the test waits for the
        // "logged_in" toast before it checks that the center closed.
        SdkTestSupport.await(() -> string("logged_in").equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(center.isFinishing());

        UserMainActivity closing = openUserCenter();
        click(closing, "close_layout");
        assertTrue(closing.isFinishing());
    }

    @Test
    public void bindingScreenBindsARowAndUnbindsItAfterAsking() throws Exception {
        init(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        UserInfo guest = SdkTestSupport.loginAsNewGuest(game);
        UserMainActivity center = openUserCenter();
        click(center, "bind_layout");
        click(center, "bindGoogle_btn");
        // Ends the bind screen with RESULT_OK and an account with id "g-center" named "Gale",
        // which the center turns into a server binding.
        SdkTestSupport.finishForResult(SdkTestSupport.openNext(GoogleBindActivity.class), Activity.RESULT_OK,
                SdkTestSupport.googleAccount("g-center", "Gale"));
        SdkTestSupport.await(() -> string("ast_mob_sdk_bind_tounbind").equals(text(center, "tobind_google")));
        assertEquals("Gale", text(center, "google_name"));

        click(center, "bindGoogle_btn");
        // Checked before the dialog is answered: the second press must not remove the binding by
        // itself, so the server still holds exactly one.
        assertEquals(1, server.bindingTypes(guest.getUserId()).size());
        SdkTestSupport.answerDialog("positive");
        SdkTestSupport.await(() -> string("ast_mob_sdk_bind_tobind").equals(text(center, "tobind_google")));
        assertTrue(server.bindingTypes(guest.getUserId()).isEmpty());
    }

    @Test
    public void securitySetsThenChangesThePasswordAndChecksWhatIsTyped() throws Exception {
        init(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        UserInfo user = SdkTestSupport.loginWithNewGoogleAccount(game, "g-pwd");
        UserMainActivity center = openUserCenter();
        click(center, "security_layout");
        assertEquals(string("ast_mob_sdk_security_none_pwd_tips"), text(center, "security_tips"));
        ((EditText) center.findViewById(id("new_pwd"))).setText("12ab");
        click(center, "confirm");
        // Read without waiting, so the format rule is applied locally before any request is made.
        assertEquals(string("ast_mob_sdk_security_pwd_format_error"), ShadowToast.getTextOfLatestToast());

        ((EditText) center.findViewById(id("new_pwd"))).setText("123456");
        click(center, "confirm");
        // The local user info only reports a password once the server has answered, so the test
        // polls.
        SdkTestSupport.await(() -> platform.getUserInfo().isHasPwd());
        assertTrue(server.hasPassword(user.getUserId()));

        // After a successful save the screen goes back to the tab list, and the test waits for it
        // before opening security again.
        SdkTestSupport.await(() -> center.findViewById(id("security_layout")) != null);
        click(center, "security_layout");
        ((EditText) center.findViewById(id("new_pwd"))).setText("654321");
        click(center, "confirm");
        assertEquals(string("ast_mob_sdk_security_input_old_pwd"), ShadowToast.getTextOfLatestToast());
        ((EditText) center.findViewById(id("old_pwd"))).setText("111111");
        click(center, "confirm");
        // This message comes from the server's reply, not from a local string, which is why the
        // test polls for it.
        SdkTestSupport.await(() -> "the old password is wrong".equals(ShadowToast.getTextOfLatestToast()));

        // Held by reference: the await below compares identity, so a successful change must
        // install a new UserInfo object, not edit this one.
        UserInfo before = platform.getUserInfo();
        ((EditText) center.findViewById(id("old_pwd"))).setText("123456");
        // Confirm and back are pressed with no idle in between, so the change must still complete
        // and update history after the user has left the security tab.
        center.findViewById(id("confirm")).performClick();
        center.findViewById(id("back_layout")).performClick();
        SdkTestSupport.await(() -> platform.getUserInfo() != before);
        // The newest history entry must carry the token of the new session, so a later login from
        // history uses the changed credentials.
        assertEquals(platform.getUserInfo().getToken(), GameUtils.getHistoryUserList(app()).get(0).getToken());
        assertNotNull(center.findViewById(id("security_layout")));
    }

    @Test
    public void aGuestIsSentToBindBeforeSecurityAndLogout() throws Exception {
        init(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SdkTestSupport.loginAsNewGuest(game);
        UserMainActivity center = openUserCenter();
        click(center, "security_layout");
        SdkTestSupport.answerDialog("positive");
        // answerDialog only presses the button, and the tab switch it triggers is posted, so the
        // looper is drained before the bind button is looked for.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(center.findViewById(id("bindGoogle_btn")));

        click(center, "back_layout");
        click(center, "logout_layout");
        SdkTestSupport.answerDialog("positive");
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(center.findViewById(id("bindGoogle_btn")));
        assertNotNull(platform.getUserInfo());
    }

    @Test
    public void logoutOfABoundUserTellsTheGameAndCloses() throws Exception {
        init(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SdkTestSupport.loginWithNewGoogleAccount(game, "g-out");
        UserMainActivity center = openUserCenter();
        assertEquals("G g-out", text(center, "display_name"));
        click(center, "logout_layout");
        SdkTestSupport.answerDialog("positive");
        assertNull(platform.getUserInfo());
        assertEquals("logout", game.last());
        // This is the same pref that, as "false", makes the next center open on the login choices.
        assertEquals("false", SharedPrefUtil.getCommonStr(app(), "autoLogin"));
        assertTrue(center.isFinishing());
    }

    @Test
    public void changeUserTabStartsTheChosenLoginAfterTheGuestConfirmPhrase() throws Exception {
        init(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        SdkTestSupport.loginAsNewGuest(game);
        UserMainActivity center = openUserCenter();
        click(center, "changeuser_layout");
        click(center, "google_layout");
        AstDialog dialog = (AstDialog) ShadowDialog.getLatestDialog();
        type(dialog, "later");
        dialog.findViewById(id("positive")).performClick();
        assertEquals(string("ast_mob_sdk_changeuser_guest_alert_hint"), ShadowToast.getTextOfLatestToast());
        // Robolectric's getNextStartedActivity removes the intent it returns, so a null here
        // proves the rejected attempt launched nothing, and the later openNext can only see the
        // launch that follows the right phrase.
        assertNull(shadowOf(app()).getNextStartedActivity());

        type(dialog, string("ast_mob_sdk_changeuser_guest_alert_need_input"));
        dialog.findViewById(id("positive")).performClick();
        SdkTestSupport.openNext(GoogleLoginActivity.class);
    }

    @Test
    public void newGameTabMakesANewAccountAfterConfirming() throws Exception {
        init(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        UserInfo old = SdkTestSupport.loginWithNewGoogleAccount(game, "g-new");
        // A logout listener is also registered, yet the newest event must be the login, so any
        // logout report has to come before it.
        platform.setLogoutCallbackListener(game.logout());
        UserMainActivity center = openUserCenter();
        click(center, "newgame_layout");
        click(center, "continue_layout");
        SdkTestSupport.answerDialog("positive");
        SdkTestSupport.await(() -> center.isFinishing());
        assertNotEquals(old.getUserId(), platform.getUserInfo().getUserId());
        assertEquals("login:" + platform.getUserInfo().getUserId(), game.last());
    }

    @Test
    public void privacyThatCannotBeFetchedCannotBeAccepted() throws Exception {
        init(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        String debugUrl = UrlConfig.DEBUG_URL;
        // DEBUG_URL is static and shared by every later request, so prefixing "missing/" redirects
        // all calls. The finally block restores it even if an assertion fails.
        UrlConfig.DEBUG_URL = debugUrl + "missing/";
        try {
            platform.showPrivacy(app());
            SdkTestSupport.openNext(PrivacyActivity.class);
            View accept = ShadowDialog.getLatestDialog().findViewById(id("positive"));
            SdkTestSupport.await(() -> !accept.isEnabled());
            assertEquals(CodeTransfer.getErrorMsg(4), ShadowToast.getTextOfLatestToast());
        } finally {
            UrlConfig.DEBUG_URL = debugUrl;
        }
    }

    @Test
    public void privacyAcceptIsStoredTellsSuccessAndClosesWhileDeclineStays() throws Exception {
        init(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Appended in call order, so "cancel;success;" proves both the callbacks and their order.
        final StringBuilder heard = new StringBuilder();
        platform.setPrivacyListener(new PrivacyListener() {
            @Override
            public void success() {
                heard.append("success;");
            }

            @Override
            public void cancel() {
                heard.append("cancel;");
            }
        });
        platform.showPrivacy(app());
        PrivacyActivity privacy = SdkTestSupport.openNext(PrivacyActivity.class);
        LinearLayout page = (LinearLayout) ShadowDialog.getLatestDialog().findViewById(id("privacy_layout_list"));
        // The page WebView is expected as the first child of privacy_layout_list.
        final WebView web = (WebView) page.getChildAt(0);
        SdkTestSupport.await(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("/page/privacy?gameId=" + SdkTestSupport.GAME_ID));

        ShadowDialog.getLatestDialog().findViewById(id("negative")).performClick();
        assertEquals("cancel;", heard.toString());
        assertFalse(privacy.isFinishing());
        // Acceptance is looked up per language, using the value that PrivacyActivity.getLang()
        // returns.
        assertFalse(PrivacyActivity.isAccepted(app(), PrivacyActivity.getLang()));
        ShadowDialog.getLatestDialog().findViewById(id("positive")).performClick();
        assertEquals("cancel;success;", heard.toString());
        assertTrue(privacy.isFinishing());
        assertTrue(PrivacyActivity.isAccepted(app(), PrivacyActivity.getLang()));
    }
}
