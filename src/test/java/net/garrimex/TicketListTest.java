/*
 * Robolectric tests of the helpdesk ticket list, each against a server reset by freshServer in
 * setUp. Each test opens HelpdeskActivity for one player, waits through the await helpers for rows
 * or views, and checks texts found by resource name; the paging test also opens a ticket and comes
 * back to the list.
 */
package net.garrimex;

import static net.garrimex.HelpdeskTestSupport.view;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.brarorio.ast.hwsdk.SdkTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import net.garrimex.data.logic.TaskListPresenter;
import net.garrimex.ui.task.TaskListFragment;
import net.garrimex.ui.task.detail.TaskDetailFragment;
import net.garrimex.utils.ResResolver;

@RunWith(RobolectricTestRunner.class)
public class TicketListTest {
    /**
     * Set inside each test, not in setUp, so tearDown depends on every test having called open
     * before anything else.
     */
    private ActivityController<HelpdeskActivity> host;

    @Before
    public void setUp() throws Exception {
        HelpdeskTestSupport.freshServer();
    }

    @After
    public void tearDown() {
        host.pause().stop().destroy();
    }

    @Test
    public void theFirstPageShowsScrollingToTheEndAppendsTheNextAndBackFromATicketKeepsBoth() throws Exception {
        host = HelpdeskTestSupport.open("player-1");
        HelpdeskActivity screen = host.get();
        final RecyclerView list = view(screen, "garrimex_rv_ticket");
        HelpdeskTestSupport.awaitRows(list, TaskListPresenter.PAGE_SIZE);
        assertEquals("My tickets", ((TextView) view(screen, "garrimex_tv_title")).getText().toString());
        assertEquals(View.GONE, view(screen, "garrimex_sv_search").getVisibility());
        assertEquals("Gold missing after purchase", firstTitle(list));

        // A fixed 480 by 300 size and a layout pass give scrollBy a viewport to move; 100000
        // pixels carries the list past the last row of the first page.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 300);
        list.scrollBy(0, 100000);
        // Layout is redone on each poll so appended rows get bound; 12 is the total expected once
        // the next page is in.
        SdkTestSupport.await(() -> {
            list.layout(0, 0, 480, 300);
            return list.getAdapter().getItemCount() == 12;
        });

        list.getChildAt(0).performClick();
        SdkTestSupport.await(() -> HelpdeskTestSupport.shownFragment(screen) instanceof TaskDetailFragment);
        screen.getOnBackPressedDispatcher().onBackPressed();
        SdkTestSupport.await(() -> HelpdeskTestSupport.shownFragment(screen) instanceof TaskListFragment);
        // Looked up again after back, since the shown list may be a new view; 12 rows mean both
        // pages were kept, and scrolling to 0 makes the first ticket child 0 again.
        RecyclerView shown = view(screen, "garrimex_rv_ticket");
        HelpdeskTestSupport.awaitRows(shown, 12);
        shown.scrollToPosition(0);
        HelpdeskTestSupport.awaitRows(shown, 12);
        assertEquals("Gold missing after purchase", firstTitle(shown));
    }

    /**
     * Child 0 is the first row currently laid out, not necessarily adapter position 0.
     */
    private static String firstTitle(RecyclerView list) {
        return ((TextView) list.getChildAt(0).findViewById(ResResolver.getViewId("garrimex_tv_ticket_title"))).getText().toString();
    }

    @Test
    public void aPlayerWithoutTicketsSeesTheEmptyView() throws Exception {
        host = HelpdeskTestSupport.open("player-without-tickets");
        HelpdeskActivity screen = host.get();
        SdkTestSupport.await(() -> view(screen, "garrimex_tv_empty") != null);
        assertEquals("You have no tickets yet", ((TextView) view(screen, "garrimex_tv_empty")).getText().toString());
    }
}
