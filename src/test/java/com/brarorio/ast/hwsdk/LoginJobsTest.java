/*
 * Drives the login flows of AstGamePlatform and checks three things: what the game's listener
 * hears through SdkTestSupport.Events, which screens open, and what the saved account list holds.
 * setUp gives each test a fresh SDK initialised with that listener, and awaitCount takes a running
 * total of callbacks in the test, including those from loginAsNewGuest. The flows covered are
 * first-run registration followed by token login, the guide screen from loginShowFirst, picking
 * and deleting saved guests, replacing and logging out the user, server time, and token or ban
 * refusals from the SdkServer.
 */
package com.brarorio.ast.hwsdk;

import static com.brarorio.ast.hwsdk.SdkTestSupport.app;
import static com.brarorio.ast.hwsdk.SdkTestSupport.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.widget.ListView;
import android.widget.TextView;

import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.activity.WelcomeActivity;
import com.brarorio.ast.hwsdk.activity.center.FirstLoginPageActivity;
import com.brarorio.ast.hwsdk.activity.center.UserMainActivity;
import com.brarorio.ast.hwsdk.activity.login.AgainLoginActivity;
import com.brarorio.ast.hwsdk.listener.QueryNowTimeListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.pojo.GameAccount;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.brarorio.ast.hwsdk.util.GameUtils;
import com.brarorio.ast.hwsdk.util.SharedPrefUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {
    private SdkServer server;
    private AstGamePlatform platform;
    /**
     * JUnit creates a new instance per test, so each test gets its own Events and starts with
     * nothing heard.
     */
    private final SdkTestSupport.Events events = new SdkTestSupport.Events();

    @Before
    public void setUp() throws Exception {
        server = SdkTestSupport.freshSdk();
        platform = SdkTestSupport.initWithListeners(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, events);
    }

    @Test
    public void loginRegistersOnFirstRunThenLogsInWithTheNewestSavedAccount() throws Exception {
        platform.login(app());
        // With no saved account, the first login registers a new one and is heard as a single
        // login.
        events.awaitCount(1);
        UserInfo first = platform.getUserInfo();
        assertEquals("login:" + first.getUserId(), events.last());
        SdkTestSupport.openNext(WelcomeActivity.class);
        // The registered account is saved first in the history, with type 0.
        assertEquals(0, GameUtils.getHistoryUserList(app()).get(0).getType());

        int tokenLogins = server.received("tokenLogin").size();
        platform.login(app());
        // The second login is heard as a logout of the current user followed by a login, which
        // brings the total to three.
        events.awaitCount(3);
        assertEquals(Arrays.asList("login:" + first.getUserId(), "logout", "login:" + first.getUserId()), events.heard);
        // Exactly one new tokenLogin request shows the saved account was logged in by token
        // instead of being registered again.
        assertEquals(tokenLogins + 1, server.received("tokenLogin").size());
    }

    @Test
    public void loginWithASavedValueOpensTheUserCenter() throws Exception {
        // With autoLogin saved as false, login opens the user center and reports nothing to the
        // game.
        SharedPrefUtil.putToCommonPrefs(app(), "autoLogin", "false");
        platform.login(app());
        SdkTestSupport.openNext(UserMainActivity.class);
        assertTrue(events.heard.isEmpty());
    }

    @Test
    public void loginShowFirstOpensTheGuideWhoseButtonsLogInOrOpenTheUserCenter() throws Exception {
        platform.loginShowFirst(app());
        // The guide is built from the intent that loginShowFirst started, and its buttons live in
        // the dialog read next.
        ActivityController<FirstLoginPageActivity> guide =
                Robolectric.buildActivity(FirstLoginPageActivity.class, shadowOf(app()).getNextStartedActivity()).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();

        dialog.findViewById(id("line_layout")).performClick();
        // The line_layout button only shows the not-installed toast here.
        assertEquals(BaseActivity.getStringByName(app(), "ast_mob_sdk_line_not_installed"), ShadowToast.getTextOfLatestToast());

        dialog.findViewById(id("other_layout")).performClick();
        // The other button stores autoLogin as false before it opens the user center.
        assertEquals("false", SharedPrefUtil.getCommonStr(app(), "autoLogin"));
        SdkTestSupport.openNext(UserMainActivity.class);

        dialog.findViewById(id("guest_layout")).performClick();
        // The guest button registers a guest, reports its login and finishes the guide.
        SdkTestSupport.await(() -> guide.get().isFinishing());
        assertEquals(1, GameUtils.getHistoryUserList(app()).size());
        String guest = platform.getUserInfo().getUserId();
        assertEquals(Arrays.asList("login:" + guest), events.heard);
        SdkTestSupport.openNext(WelcomeActivity.class);
        // The welcome dialog greets the guest by the user id just registered.
        assertEquals("Guest " + guest + ", welcome!", ((TextView) ShadowDialog.getLatestDialog().findViewById(id("username"))).getText().toString());

        // Once the guide is destroyed, a plain login reuses the saved guest, giving login, logout
        // and login.
        guide.destroy();
        platform.login(app());
        events.awaitCount(3);
        assertEquals("login:" + guest, events.last());
    }

    @Test
    public void loginShowFirstWithSavedAccountsLogsInAutomatically() throws Exception {
        UserInfo guest = SdkTestSupport.loginAsNewGuest(events);
        // With the current user cleared and one account saved, loginShowFirst logs in directly
        // without the guide, so the total is two.
        platform.setUserInfo(null);
        platform.loginShowFirst(app());
        events.awaitCount(2);
        assertEquals("login:" + guest.getUserId(), events.last());
        SdkTestSupport.openNext(WelcomeActivity.class);
    }

    @Test
    public void guestHistoryListsSavedGuestsAndLogsInWithThePickedOne() throws Exception {
        SdkTestSupport.Events sdkEvents = new SdkTestSupport.Events();
        // sdkEvents is the listener passed to guestHistory, so its callbacks are counted apart
        // from the game's events.
        platform.guestHistory(app(), sdkEvents);
        // With no saved guests, guestHistory only shows a toast and starts no screen.
        assertEquals(BaseActivity.getStringByName(app(), "ast_mob_sdk_changeuser_no_guest"), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app()).getNextStartedActivity());

        UserInfo older = SdkTestSupport.loginAsNewGuest(events);
        platform.newAccount(app(), events);
        // loginAsNewGuest gives one login, and newAccount gives a logout and a login, so four in
        // all.
        events.awaitCount(4);
        // The screens started by those logins are dropped so that openNext finds the picker.
        SdkTestSupport.forgetStartedScreens();

        platform.guestHistory(app(), sdkEvents);
        AgainLoginActivity picker = SdkTestSupport.openNext(AgainLoginActivity.class);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(id("account_list"));
        // populateItems lays out the list rows so that getChildAt returns row views.
        shadowOf(list).populateItems();
        assertEquals(2, list.getAdapter().getCount());
        // Row 1 holds the older guest because the newest account is listed first.
        list.getChildAt(1).findViewById(id("item_text")).performClick();
        sdkEvents.awaitCount(1);
        assertEquals("login:" + older.getUserId(), sdkEvents.last());
        assertEquals(older.getUserId(), platform.getUserInfo().getUserId());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void guestHistoryDeletesAnAccountAfterConfirming() throws Exception {
        UserInfo guest = SdkTestSupport.loginAsNewGuest(events);
        platform.guestHistory(app(), events);
        AgainLoginActivity picker = SdkTestSupport.openNext(AgainLoginActivity.class);
        ListView list = (ListView) ShadowDialog.getLatestDialog().findViewById(id("account_list"));
        shadowOf(list).populateItems();
        list.getChildAt(0).findViewById(id("delImage")).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        SdkTestSupport.await(() -> picker.isFinishing());
        // The guest is removed from the saved list, but the current login stays in place.
        assertTrue(GameUtils.getGuests(app()).isEmpty());
        assertEquals(guest.getUserId(), platform.getUserInfo().getUserId());
    }

    @Test
    public void newAccountReplacesTheCurrentOneLogoutFirst() throws Exception {
        UserInfo old = SdkTestSupport.loginAsNewGuest(events);
        // Even with a null listener, the game's listener hears the logout and then the login of a
        // new account.
        platform.newAccount(app(), null);
        events.awaitCount(3);
        assertEquals("logout", events.heard.get(1));
        assertNotEquals("login:" + old.getUserId(), events.last());
        assertEquals("login:" + platform.getUserInfo().getUserId(), events.last());
        List<GameAccount> saved = GameUtils.getHistoryUserList(app());
        // The new account is saved at the head of the history.
        assertEquals(platform.getUserInfo().getUserId(), saved.get(0).getUserId());
    }

    @Test
    public void logoutClearsTheUserAndTellsTheGame() throws Exception {
        SdkTestSupport.loginAsNewGuest(events);
        platform.logout(app());
        assertNull(platform.getUserInfo());
        assertEquals("logout", events.last());
    }

    @Test
    public void serverTimeReachesTheListenerWithTheUserId() throws Exception {
        UserInfo user = SdkTestSupport.loginAsNewGuest(events);
        final String[] heard = new String[2];
        platform.setQueryNowTimeListener(new QueryNowTimeListener() {
            @Override
            public void success(String userId, String serverTimestamp) {
                heard[0] = userId;
                heard[1] = serverTimestamp;
            }
        });
        // The time is taken before the query, so the server's millisecond timestamp cannot be
        // earlier.
        long before = System.currentTimeMillis();
        platform.queryNowServerTime(app());
        SdkTestSupport.await(() -> heard[1] != null);
        assertEquals(user.getUserId(), heard[0]);
        assertTrue(Long.parseLong(heard[1]) >= before);
    }

    @Test
    public void aRefusedTokenFailsAndKeepsTheAccount() throws Exception {
        // Saves an account whose token the SdkServer refuses; login then reports BAD_TOKEN and the
        // account stays saved.
        GameUtils.saveAccountInfo(app(), new GameAccount(0, "999999", "999999", "", "stale-token"));
        platform.login(app());
        events.awaitCount(1);
        assertEquals("loginFail:" + SdkServer.BAD_TOKEN, events.last());
        assertEquals(1, GameUtils.getHistoryUserList(app()).size());
    }

    @Test
    public void aBannedAccountIsDroppedFromTheSavedList() throws Exception {
        UserInfo guest = SdkTestSupport.loginAsNewGuest(events);
        // After ban, the next token login fails with ACCOUNT_BANNED, which is the second callback
        // after the guest login.
        server.ban(guest.getUserId());
        platform.login(app());
        events.awaitCount(2);
        assertEquals("loginFail:" + SdkServer.ACCOUNT_BANNED, events.last());
        // The contains check uses a GameAccount built with only the type and user id filled in.
        assertFalse(GameUtils.getHistoryUserList(app()).contains(new GameAccount(0, guest.getUserId(), null, null, null)));
    }
}
