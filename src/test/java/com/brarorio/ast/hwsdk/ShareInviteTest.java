/*
 * Robolectric tests of Facebook sharing through ShareManage and of friend invites through
 * AstGamePlatform.inviteFriends. Every test starts from freshSdk and a portrait init, then drives
 * each screen the SDK starts by finishing its pending request with a chosen result; the
 * shareListener field records what each share reported. Invite tests seed the server with players
 * bound to Facebook ids and seed GraphRequest with friends. They then log a player in and follow
 * FacebookInviteActivity through its Facebook login, bind offer, friend list, invite requests and
 * link share. Refusals are checked through the latest toast and through no screen having started.
 */
package com.brarorio.ast.hwsdk;

import static com.brarorio.ast.hwsdk.SdkTestSupport.app;
import static com.brarorio.ast.hwsdk.SdkTestSupport.id;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarorio.ast.hwsdk.activity.BaseActivity;
import com.brarorio.ast.hwsdk.activity.invite.FacebookInviteActivity;
import com.brarorio.ast.hwsdk.activity.share.ShareActivity;
import com.brarorio.ast.hwsdk.adapter.InviteFriendAdapter;
import com.brarorio.ast.hwsdk.http.handler.login.DsfLoginBindHandler;
import com.brarorio.ast.hwsdk.listener.AddFriendListener;
import com.brarorio.ast.hwsdk.listener.ShareListener;
import com.brarorio.ast.hwsdk.manager.AstGamePlatform;
import com.brarorio.ast.hwsdk.manager.ShareManage;
import com.brarorio.ast.hwsdk.pojo.InviteConfig;
import com.brarorio.ast.hwsdk.pojo.UserInfo;
import com.facebook.GraphRequest;
import com.facebook.login.LoginManager;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import standin.SdkServer;

@RunWith(RobolectricTestRunner.class)
public class ShareInviteTest {
    private SdkServer server;
    private AstGamePlatform platform;
    /**
     * Filled by shareListener in call order, as "success" or "fail:<code>", so one list can check
     * several shares in a row.
     */
    private final List<String> shared = new ArrayList<>();
    private final ShareListener shareListener = new ShareListener() {
        @Override
        public void shareSuccess() {
            shared.add("success");
        }

        @Override
        public void shareFail(int errorCode) {
            shared.add("fail:" + errorCode);
        }
    };

    @Before
    public void setUp() throws Exception {
        // The reset comes before init, so init runs against a new platform object and the server
        // this test seeds.
        server = SdkTestSupport.freshSdk();
        platform = AstGamePlatform.getInstance();
        SdkTestSupport.init(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Drops the screens opened by init, so the first openNext in a test sees only what the
        // test started.
        SdkTestSupport.forgetStartedScreens();
    }

    /** A picture on this machine, by its file address. */
    private static String pictureUrl(String name) throws Exception {
        // Writes an 8x8 PNG to a temporary file and returns its file URI, so the share and invite
        // code loads a real picture from local disk.
        File file = File.createTempFile("picture-" + name, ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.toURI().toString();
    }

    private static String string(String name) {
        // Expected texts are read from the app's string resources by name, so assertions follow
        // the resource text.
        return BaseActivity.getStringByName(app(), name);
    }

    @Test
    public void sharedPicturesAreFetchedAndShownInTheShareDialog() throws Exception {
        ShareManage.sharePicToFacebook(app(), Arrays.asList(pictureUrl("a"), pictureUrl("b")),
                Collections.singletonList(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), shareListener);
        ShareActivity screen = SdkTestSupport.openNext(ShareActivity.class);
        SdkTestSupport.await(() -> shadowOf(screen).peekNextStartedActivityForResult() != null);
        // Two fetched pictures plus the one bitmap passed alongside make 3 photos handed to the
        // share dialog.
        assertEquals(3, shadowOf(screen).peekNextStartedActivityForResult().intent.getIntExtra(ShareDialog.EXTRA_PHOTOS, 0));
        SdkTestSupport.finishForResult(screen, Activity.RESULT_OK, new Intent().putExtra(ShareDialog.EXTRA_POST_ID, "post-1"));
        assertEquals(Arrays.asList("success"), shared);
        assertTrue(screen.isFinishing());

        // A URI pointing at a file that does not exist should end the share with code 2, without
        // any dialog being answered.
        ShareManage.sharePicToFacebook(app(), Arrays.asList(new File("missing-picture.png").toURI().toString()), null, shareListener);
        ShareActivity failed = SdkTestSupport.openNext(ShareActivity.class);
        SdkTestSupport.await(failed::isFinishing);
        assertEquals(Arrays.asList("success", "fail:2"), shared);
    }

    @Test
    public void pictureSharesOutsideTheLimitsAreRefusedWithTheirToast() throws Exception {
        // An empty picture list is refused up front with the share_content_empty toast.
        ShareManage.sharePicToFacebook(app(), new ArrayList<String>(), shareListener);
        assertEquals(string("share_content_empty"), ShadowToast.getTextOfLatestToast());
        List<Bitmap> seven = new ArrayList<>();
        for (int i = 0; i < 7; i++) {
            seven.add(Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        }
        // Seven bitmaps are beyond what shareBitMapToFacebook accepts, so it shows
        // share_pic_too_many instead of opening a screen.
        ShareManage.shareBitMapToFacebook(app(), seven, shareListener);
        assertEquals(string("share_pic_too_many"), ShadowToast.getTextOfLatestToast());
        // Neither refusal started a screen, so Robolectric's record of started activities is still
        // empty.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }

    @Test
    public void linkShareReportsCancelAndError() throws Exception {
        ShareManage.shareLinkToFacebook(app(), "https://game.test/news", shareListener);
        ShareActivity screen = SdkTestSupport.openNext(ShareActivity.class);
        assertEquals("https://game.test/news", shadowOf(screen).peekNextStartedActivityForResult().intent.getStringExtra(ShareDialog.EXTRA_LINK));
        // A cancelled dialog reports code 1 to the listener.
        SdkTestSupport.finishForResult(screen, Activity.RESULT_CANCELED, null);

        ShareManage.shareLinkToFacebook(app(), "https://game.test/news", shareListener);
        // An OK result that carries an "error" extra counts as a failure with code 2, not as a
        // success.
        SdkTestSupport.finishForResult(SdkTestSupport.openNext(ShareActivity.class), Activity.RESULT_OK,
                new Intent().putExtra("error", "no network"));
        assertEquals(Arrays.asList("fail:1", "fail:2"), shared);
    }

    @Test
    public void marketOpensTheGamesStorePage() {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ShareManage.market(game);
        Intent store = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // The store page is opened by an ACTION_VIEW intent whose data is the market details URI
        // built from the app's own package name.
        assertEquals("market://details?id=" + app().getPackageName(), store.getDataString());
    }

    private static InviteConfig inviteConfig() {
        InviteConfig config = new InviteConfig();
        config.setPlayerId("P-ME");
        config.setGameName("Test Game");
        config.setInviteMessage("Come and play");
        config.setTitle("Test Game");
        config.setUrl("https://game.test/invite");
        config.setDescription("A test game");
        config.setLang("en_US");
        return config;
    }

    private static UserInfo playerBoundTo(String facebookId) throws Exception {
        SdkTestSupport.Reply reply = new SdkTestSupport.Reply();
        // Registers a server player bound to the given Facebook id, so that friend counts as
        // already in the game; the reply's data is that player.
        new DsfLoginBindHandler(true, "facebook", facebookId, "friend " + facebookId, reply).post();
        return (UserInfo) reply.await().data;
    }

    private static RecyclerView friendsShown(FacebookInviteActivity screen, int count) throws Exception {
        RecyclerView list = (RecyclerView) screen.findViewById(id("recycler_view"));
        SdkTestSupport.await(() -> {
            // Each poll measures and lays out the list at 1000x1000 px, so RecyclerView creates
            // its child rows under Robolectric; three rows fit in that space.
            list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1000, 1000);
            // The adapter count and the number of laid-out rows must both match, so the rows
            // reflect the current data.
            return list.getAdapter().getItemCount() == count && list.getChildCount() == count;
        });
        return list;
    }

    private static void click(Activity screen, String name) {
        screen.findViewById(id(name)).performClick();
        // Runs the main looper after the click, so work the click posted is done before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(Activity screen, String name) {
        return ((TextView) screen.findViewById(id(name))).getText().toString();
    }

    @Test
    public void inviteListsFriendsWithTheirRolesInvitesTheChosenAndSharesTheLink() throws Exception {
        UserInfo playerA = playerBoundTo("fb-f1");
        // Only fb-f1's player gets a role (P-A, Knight, level 12); fb-f2's player has none, and
        // fb-f3 has no player at all.
        server.setRole(playerA.getUserId(), "P-A", "Knight", 12);
        playerBoundTo("fb-f2");
        GraphRequest.addFriend("fb-f1", "Friend One", pictureUrl("f1"));
        GraphRequest.addFriend("fb-f2", "Friend Two", pictureUrl("f2"));
        GraphRequest.addFriend("fb-f3", "Friend Three", pictureUrl("f3"));
        UserInfo me = SdkTestSupport.loginAsNewGuest(new SdkTestSupport.Events());
        final List<String> added = new ArrayList<>();
        platform.inviteFriends(app(), inviteConfig(), new AddFriendListener() {
            @Override
            public void addFriend(List<String> invitableFriendsIdList) {
                added.addAll(invitableFriendsIdList);
            }
        });
        FacebookInviteActivity screen = SdkTestSupport.openNext(FacebookInviteActivity.class);
        // The invite screen first asks for a Facebook login, answered here with the player's own
        // Facebook id.
        SdkTestSupport.finishForResult(screen, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-me").putExtra(LoginManager.EXTRA_NAME, "Me"));

        // Accepting the dialog binds fb-me to the logged-in guest; the wait lasts until the server
        // lists the binding.
        SdkTestSupport.answerDialog("positive");
        SdkTestSupport.await(() -> server.bindingTypes(me.getUserId()).contains("facebook"));

        RecyclerView list = friendsShown(screen, 3);
        assertEquals("Knight", ((TextView) list.getChildAt(0).findViewById(id("role_name"))).getText().toString());
        // The second row belongs to a friend without a role, so its role panel is hidden but still
        // takes its space.
        assertEquals(View.INVISIBLE, list.getChildAt(1).findViewById(id("role_layout")).getVisibility());
        InviteFriendAdapter adapter = (InviteFriendAdapter) list.getAdapter();
        // Binds one holder to the roleless row and then to the Knight row, to show that rebinding
        // a recycled holder makes the role panel visible again.
        RecyclerView.ViewHolder recycled = adapter.onCreateViewHolder(list, 0);
        adapter.onBindViewHolder((InviteFriendAdapter.ViewHolder) recycled, 1);
        adapter.onBindViewHolder((InviteFriendAdapter.ViewHolder) recycled, 0);
        assertEquals(View.VISIBLE, recycled.itemView.findViewById(id("role_layout")).getVisibility());

        // Selecting one friend changes the invite button text to ast_mob_sdk_invite_add.
        list.getChildAt(0).findViewById(id("friend_layout")).performClick();
        assertEquals(string("ast_mob_sdk_invite_add"), text(screen, "invite_text"));
        click(screen, "invite_btn");
        Intent request = shadowOf(screen).peekNextStartedActivityForResult().intent;
        // Only the selected friend is sent as a recipient of the game request.
        assertEquals(Arrays.asList("fb-f1"), request.getStringArrayListExtra(GameRequestDialog.EXTRA_RECIPIENTS));
        SdkTestSupport.finishForResult(screen, Activity.RESULT_OK, new Intent().putExtra(GameRequestDialog.EXTRA_REQUEST_ID, "req-1")
                .putStringArrayListExtra(GameRequestDialog.EXTRA_RECIPIENTS, new ArrayList<>(Arrays.asList("fb-f1"))));
        // The listener gets player ids, not Facebook ids: fb-f1 maps to P-A through the role set
        // on the server.
        assertEquals(Arrays.asList("P-A"), added);
        // The invited friend is removed, leaving two rows.
        friendsShown(screen, 2);

        // Select all turns the toggle text into its cancel form and selects the two remaining
        // friends.
        click(screen, "select_all_btn");
        assertEquals(string("ast_mob_sdk_invite_cancel_select_all"), text(screen, "select_all_text"));
        click(screen, "invite_btn");
        SdkTestSupport.finishForResult(screen, Activity.RESULT_OK, new Intent().putExtra(GameRequestDialog.EXTRA_REQUEST_ID, "req-2")
                .putStringArrayListExtra(GameRequestDialog.EXTRA_RECIPIENTS, new ArrayList<>(Arrays.asList("fb-f2", "fb-f3"))));
        // Once every friend has been invited, the middle tip shows the all-invited text with the
        // game name filled in.
        assertEquals(String.format(string("ast_mob_sdk_invite_all_invited_tips"), "Test Game"), text(screen, "middle_tips"));

        click(screen, "not_login_share_btn");
        ShareActivity share = SdkTestSupport.openNext(ShareActivity.class);
        String link = shadowOf(share).peekNextStartedActivityForResult().intent.getStringExtra(ShareDialog.EXTRA_LINK);
        // The link takes the config's url with a query built from the game id, invite message,
        // description and lang; spaces become plus signs, and the title parameter carries the
        // invite message.
        assertEquals("https://game.test/invite?gameId=" + SdkTestSupport.GAME_ID + "&title=Come+and+play&description=A+test+game&lang=en_US", link);
    }

    @Test
    public void inviteShowsTheNoFriendsAndNotLoggedInPanels() throws Exception {
        SdkTestSupport.loginWithNewGoogleAccount(new SdkTestSupport.Events(), "g-invite");
        // A null AddFriendListener is passed, since this test never invites anyone.
        platform.inviteFriends(app(), inviteConfig(), null);
        FacebookInviteActivity screen = SdkTestSupport.openNext(FacebookInviteActivity.class);
        SdkTestSupport.finishForResult(screen, Activity.RESULT_OK,
                new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-lonely").putExtra(LoginManager.EXTRA_NAME, "Lonely"));
        // Declining the bind offer leaves fb-lonely unbound; with no friends found, the screen
        // shows the no-friends tip.
        SdkTestSupport.answerDialog("negative");
        SdkTestSupport.await(() -> String.format(string("ast_mob_sdk_invite_no_friends_ingame_tips"), "Test Game").equals(text(screen, "middle_tips")));

        // Logging out of Facebook in the screen switches it to the not-logged-in panel, with its
        // tip and login button text.
        click(screen, "logout_btn");
        assertEquals(String.format(string("ast_mob_sdk_invite_not_login_tips"), "Test Game"), text(screen, "middle_tips"));
        assertEquals(string("ast_mob_sdk_invite_login"), text(screen, "login_text"));
    }

    @Test
    public void inviteIsRefusedWithoutALoginOrWithAMissingField() throws Exception {
        platform.inviteFriends(app(), inviteConfig(), null);
        // With nobody logged in, the invite is refused with the login_first toast.
        assertEquals(string("login_first"), ShadowToast.getTextOfLatestToast());

        SdkTestSupport.loginAsNewGuest(new SdkTestSupport.Events());
        InviteConfig noMessage = inviteConfig();
        // Blanking the invite message alone is enough for the error_param refusal.
        noMessage.setInviteMessage("");
        platform.inviteFriends(app(), noMessage, null);
        assertEquals(string("error_param"), ShadowToast.getTextOfLatestToast());
        // Neither refusal opened the invite screen.
        assertNull(shadowOf(app()).getNextStartedActivity());
    }
}
