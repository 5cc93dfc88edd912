/*
 * Drives the ticket detail screen of the helpdesk, opened for "player-1" against the
 * HelpdeskServer restarted with the seeded tickets. openTicket waits for the ten seeded rows,
 * clicks one, waits for TaskDetailFragment and its reply list, and returns that list once it has
 * the expected row count. Assertions compare the views with the server's ticket JSON and poll
 * wherever a change lands only after a request. tearDown pauses, stops and destroys the host so
 * that each test opens its own.
 */
package net.garrimex;

import static net.garrimex.HelpdeskTestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarorio.ast.hwsdk.SdkTestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import net.garrimex.ui.preview.PreviewActivity;
import net.garrimex.ui.preview.data.PreviewInfo;
import net.garrimex.ui.task.detail.TaskDetailFragment;
import net.garrimex.ui.widget.StepView;
import net.garrimex.utils.RichTextSlicer;
import standin.HelpdeskServer;

@RunWith(RobolectricTestRunner.class)
public class TicketDetailTest {
    private HelpdeskServer server;
    private ActivityController<HelpdeskActivity> host;
    private HelpdeskActivity screen;

    @Before
    public void setUp() throws Exception {
        server = HelpdeskTestSupport.freshServer();
        host = HelpdeskTestSupport.open("player-1");
        screen = host.get();
    }

    @After
    public void tearDown() {
        host.pause().stop().destroy();
    }

    /** Opens the ticket of that row of the list, as the player does, and waits for its replies. */
    private RecyclerView openTicket(int row, int replies) throws Exception {
        RecyclerView list = view(screen, "garrimex_rv_ticket");
        // Ten is the row count the seeded tickets give for this player, and clicking before the
        // rows exist would hit a null child.
        HelpdeskTestSupport.awaitRows(list, 10);
        list.getChildAt(row).performClick();
        // The fragment swap and the inflation of its reply list happen later, so the test polls
        // for both before it reads the list.
        SdkTestSupport.await(() -> HelpdeskTestSupport.shownFragment(screen) instanceof TaskDetailFragment
                && view(screen, "garrimex_rv_reply") != null);
        RecyclerView replyList = view(screen, "garrimex_rv_reply");
        HelpdeskTestSupport.awaitRows(replyList, replies);
        return replyList;
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void aPickedTicketShowsItsStepsContentRepliesAndVotes() throws Exception {
        openTicket(0, 3);
        assertEquals(View.VISIBLE, view(screen, "garrimex_btn_reply").getVisibility());
        assertEquals(View.VISIBLE, view(screen, "garrimex_v_evaluate").getVisibility());
        assertEquals("+2", text(view(screen, "garrimex_tv_helpful_count")));
        assertEquals(View.GONE, view(screen, "garrimex_ll_rate").getVisibility());
        LinearLayout content = (LinearLayout) ((LinearLayout) view(screen, "garrimex_ll_task_content")).getChildAt(0);
        assertTrue(text(content.getChildAt(0)).startsWith("I bought 100 gold"));
        assertTrue(server.ticket("T-001").optBoolean("unread") == false);
    }

    @Test
    public void aRatingIsSentAndTheRateRowHides() throws Exception {
        final RecyclerView replies = openTicket(1, 1);
        assertEquals(View.GONE, view(screen, "garrimex_btn_reply").getVisibility());
        assertEquals(View.VISIBLE, view(screen, "garrimex_ll_rate").getVisibility());
        view(screen, "garrimex_btn_go_rate").performClick();
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ((RatingBar) dialog.findViewById(id("garrimex_rb_rate"))).setRating(4);
        ((TextView) dialog.findViewById(id("garrimex_et_feedback"))).setText("Quick fix, thanks");
        dialog.findViewById(id("garrimex_btn_submit")).performClick();

        // Checked with no waiting: the submitted rating joins the reply list at once, going from 1
        // row to 2, while hiding the rate row waits for the server.
        assertEquals(2, replies.getAdapter().getItemCount());
        SdkTestSupport.await(() -> view(screen, "garrimex_ll_rate").getVisibility() == View.GONE);
        JSONObject ticket = server.ticket("T-002");
        assertEquals(4, ticket.getInt("rating"));
        assertEquals("resolved", ticket.getString("resolving"));
        assertEquals("Quick fix, thanks", ticket.getString("feedback"));
    }

    @Test
    public void helpfulVotesInABurstAreSentOnceAfterTheDebounce() throws Exception {
        openTicket(0, 3);
        View helpful = view(screen, "garrimex_iv_helpful");
        helpful.performClick();
        helpful.performClick();
        assertEquals("+4", text(view(screen, "garrimex_tv_helpful_count")));
        // This advances the main looper's clock by 600 ms, which is expected to exceed the
        // debounce delay so the pending vote is sent.
        HelpdeskTestSupport.pass(Duration.ofMillis(600));
        SdkTestSupport.await(() -> server.ticket("T-001").has("votes"));
        assertEquals(4, server.ticket("T-001").getInt("goodFeedbackNum"));
        assertEquals(1, server.ticket("T-001").getJSONArray("votes").length());
    }

    @Test
    public void linksInTheContentOpenInTheHostOrInThePreview() throws Exception {
        openTicket(0, 3);
        LinearLayout content = (LinearLayout) ((LinearLayout) view(screen, "garrimex_ll_task_content")).getChildAt(0);
        TextView text = (TextView) content.getChildAt(1);
        ClickableSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);

        links[0].onClick(text);
        // getNextStartedActivity removes the intent it returns, so the next call after the second
        // click sees only the preview launch.
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        assertEquals("https://game.test/faq/gold", page.getDataString());

        links[1].onClick(text);
        Intent preview = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        PreviewInfo info = (PreviewInfo) preview.getSerializableExtra(PreviewActivity.EXTRA_PREVIEW);
        assertEquals(PreviewInfo.TYPE_FILE, info.getType());
        assertEquals("guide.pdf", info.getFileName());
    }

    @Test
    public void mediaLinksKeepTheirQueryAndAnExtensionInsideTheAddressDoesNotEndThem() throws Exception {
        LinearLayout sliced = (LinearLayout) RichTextSlicer.getRichTextView(screen, null,
                "See http://localhost:18480/files/screenshot.png?w=1 and http://localhost:18480/files.png/screenshot.png");
        assertEquals(4, sliced.getChildCount());
        assertTrue(sliced.getChildAt(1) instanceof ImageView);
        assertEquals("and", text(sliced.getChildAt(2)));
        assertTrue(sliced.getChildAt(3) instanceof ImageView);
    }

    @Test
    public void theStepsMeasureInAScrollingParentAndLayOutAgainOnUpdate() throws Exception {
        openTicket(0, 3);
        StepView steps = view(screen, "garrimex_step_view");
        steps.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.UNSPECIFIED));
        assertTrue(steps.getMeasuredHeight() > 0);

        shadowOf(Looper.getMainLooper()).idle();
        View parent = (View) steps.getParent();
        assertFalse(parent.isLayoutRequested());
        steps.update(0, Arrays.asList("Submitted", "Finished"), "Finished", "#ffffff");
        assertTrue(parent.isLayoutRequested());
    }

    /**
     * Resolves ids by name through the host's resources, so views inside the rating dialog can be
     * found as well.
     */
    private int id(String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }
}
