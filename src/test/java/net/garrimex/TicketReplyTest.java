/*
 * Robolectric tests of replying to a ticket from its detail screen. setUp resets the server, opens
 * HelpdeskActivity for player-1, waits for ten ticket rows, opens the first and waits for its
 * three replies, so new replies land at row 3 onwards. Each test opens the reply composer dialog
 * through openComposer, types or attaches through the permission request and the picker answered
 * by pick, then checks the reply adapter and the replies that ticket T-001 holds on the server.
 */
package net.garrimex;

import static net.garrimex.HelpdeskTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.brarorio.ast.hwsdk.SdkTestSupport;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import net.garrimex.data.model.task.ReplyMessage;
import net.garrimex.ui.adapter.task.detail.TaskReplyListAdapter;
import net.garrimex.ui.task.detail.TaskDetailFragment;
import standin.HelpdeskServer;

@RunWith(RobolectricTestRunner.class)
public class TicketReplyTest {
    /**
     * Replaced by freshServer in the upload test; the waits and lastReply read this field, so they
     * see the new server.
     */
    private HelpdeskServer server;
    private ActivityController<HelpdeskActivity> host;
    private HelpdeskActivity screen;
    private RecyclerView replies;

    @Before
    public void setUp() throws Exception {
        server = HelpdeskTestSupport.freshServer();
        host = HelpdeskTestSupport.open("player-1");
        screen = host.get();
        RecyclerView list = view(screen, "garrimex_rv_ticket");
        HelpdeskTestSupport.awaitRows(list, 10);
        list.getChildAt(0).performClick();
        SdkTestSupport.await(() -> HelpdeskTestSupport.shownFragment(screen) instanceof TaskDetailFragment
                && view(screen, "garrimex_rv_reply") != null);
        replies = view(screen, "garrimex_rv_reply");
        HelpdeskTestSupport.awaitRows(replies, 3);
    }

    @After
    public void tearDown() {
        host.pause().stop().destroy();
    }

    /** Opens the reply composer from the reply button, as the player does. */
    private View openComposer() {
        // Waits a second before each click, so repeated openings within one test are spread apart
        // in time.
        HelpdeskTestSupport.pass(Duration.ofSeconds(1));
        view(screen, "garrimex_btn_reply").performClick();
        // The composer is taken to be the most recent dialog; its views are found through the
        // window's decor view with ids from id().
        Dialog composer = ShadowDialog.getLatestDialog();
        assertTrue(composer.isShowing());
        return composer.getWindow().getDecorView();
    }

    /**
     * Resolves an id by resource name; getIdentifier gives 0 when the name is unknown.
     */
    private int id(String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    /**
     * Last entry of ticket T-001's replies as stored on the server; an empty array makes
     * getJSONObject(-1) throw JSONException.
     */
    private static JSONObject lastReply(HelpdeskServer server) throws Exception {
        JSONArray list = server.ticket("T-001").getJSONArray("replies");
        return list.getJSONObject(list.length() - 1);
    }

    /** Answers the system picker that the composer opened with this file. */
    private void pick(File file) throws Exception {
        ShadowActivity shadow = shadowOf(screen);
        // peek leaves the request queued until the picker has been started; get then removes it,
        // so each call answers one picker, with RESULT_OK and a file Uri.
        SdkTestSupport.await(() -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.getAction());
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    @Test
    public void aTextReplyIsShownAndReachesTheServer() throws Exception {
        View composer = openComposer();
        ((EditText) composer.findViewById(id("garrimex_et_input"))).setText("  Still no gold  ");
        composer.findViewById(id("garrimex_btn_send")).performClick();
        // The row is in the adapter right after send, before the server has it; the server copy is
        // then awaited and holds the text trimmed, with msgType 1.
        assertEquals(4, replies.getAdapter().getItemCount());
        SdkTestSupport.await(() -> server.ticket("T-001").getJSONArray("replies").length() == 4);
        assertEquals("Still no gold", lastReply(server).getString("content"));
        assertEquals(1, lastReply(server).getInt("msgType"));
    }

    /** Waits until that row of the reply list shows its retry button, and returns the button. */
    private View awaitRetry(final int row) throws Exception {
        // Each poll lays out the current rows first, since findViewByPosition returns only rows
        // that are laid out; the button is looked up again afterwards because the row view may be
        // rebound.
        SdkTestSupport.await(() -> {
            HelpdeskTestSupport.awaitRows(replies, replies.getAdapter().getItemCount());
            View retry = replies.getLayoutManager().findViewByPosition(row).findViewById(id("garrimex_iv_msg_retry"));
            return retry.getVisibility() == View.VISIBLE;
        });
        return replies.getLayoutManager().findViewByPosition(row).findViewById(id("garrimex_iv_msg_retry"));
    }

    @Test
    public void failedUploadsAreRetriedEachFromItsOwnRowAndThenSent() throws Exception {
        // The seeded screenshot is copied to a temp file so its generated name can be matched in
        // the uploaded URL later.
        File picture = File.createTempFile("receipt", ".png");
        Files.write(picture.toPath(), Files.readAllBytes(HelpdeskTestSupport.seed().toPath().resolveSibling("screenshot.png")));
        // With the server stopped, the text reply, the image and the file take rows 3, 4 and 5
        // after the three seeded replies, and the image and file rows show retry buttons.
        HelpdeskServer.stop();
        View composer = openComposer();
        ((EditText) composer.findViewById(id("garrimex_et_input"))).setText("Receipt attached");
        composer.findViewById(id("garrimex_btn_send")).performClick();
        composer = openComposer();
        composer.findViewById(id("garrimex_iv_attach_image")).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.READ_MEDIA_IMAGES), Arrays.asList(asked.requestedPermissions));
        // Robolectric records the permission request but answers nothing, so the test grants it
        // and calls onRequestPermissionsResult itself.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        pick(picture);
        awaitRetry(4);
        composer = openComposer();
        composer.findViewById(id("garrimex_iv_attach_file")).performClick();
        pick(HelpdeskTestSupport.seed().toPath().resolveSibling("guide.pdf").toFile());

        awaitRetry(5);
        // A new server starts with T-001's three seeded replies, so a count of 4 means the retried
        // image arrived.
        server = HelpdeskTestSupport.freshServer();
        awaitRetry(4).performClick();
        SdkTestSupport.await(() -> server.ticket("T-001").getJSONArray("replies").length() == 4);
        JSONObject sent = lastReply(server);
        assertEquals(2, sent.getInt("msgType"));
        // msgType 2 carries the uploaded image as a URL on the local server ending in the temp
        // file's name.
        assertTrue(sent.getString("content").matches("http://localhost:\\d+/files/\\d+/" + picture.getName()));
        HelpdeskTestSupport.pass(Duration.ofSeconds(1));
        awaitRetry(4).performClick();
        SdkTestSupport.await(() -> server.ticket("T-001").getJSONArray("replies").length() == 5);
        assertEquals(4, lastReply(server).getInt("msgType"));

        // The adapter keeps all six rows: three seeded, the text reply at 3, which this test never
        // resends, then the image and file rows.
        List<ReplyMessage> rows = ((TaskReplyListAdapter) replies.getAdapter()).getDataList();
        assertEquals(6, rows.size());
        assertEquals("Receipt attached", rows.get(3).getContent());
        assertEquals(Arrays.asList(2, 4), Arrays.asList(rows.get(4).getMsgType(), rows.get(5).getMsgType()));
    }

    @Test
    public void aFileOfATypeTheUploadSettingsRefuseIsNotSent() throws Exception {
        File program = File.createTempFile("cheat", ".exe");
        View composer = openComposer();
        composer.findViewById(id("garrimex_iv_attach_file")).performClick();
        pick(program);
        // The refused file yields only a toast; the reply list stays at its three seeded rows.
        assertEquals("This kind of file cannot be sent", ShadowToast.getTextOfLatestToast());
        assertEquals(3, replies.getAdapter().getItemCount());
    }
}
