package net.garrimex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.brarorio.ast.hwsdk.SdkTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import net.garrimex.utils.FastClickValidator;
import net.garrimex.utils.ResResolver;
import standin.HelpdeskServer;

/** Test plumbing for the helpdesk screens: the seeded server stand-in and the host screen. */
final class HelpdeskTestSupport {
    private HelpdeskTestSupport() {
    }

    static File seed() throws Exception {
        // Loaded from the test resources and turned into a File through its URI.
        return new File(HelpdeskTestSupport.class.getClassLoader().getResource("helpdesk/helpdesk-tickets.json").toURI());
    }

    /** The server stand-in, started again with the seeded tickets. */
    static HelpdeskServer freshServer() throws Exception {
        // Stopped before starting, so each test begins from the seed even if an earlier test left
        // a server running.
        HelpdeskServer.stop();
        return HelpdeskServer.start(seed());
    }

    /**
     * Opens the helpdesk as the game does, for that player. The fast-click gate is cleared, since
     * each test starts the clock again.
     */
    static ActivityController<HelpdeskActivity> open(String userId) throws Exception {
        // lastClick is a static field, hence the null receiver when setting it.
        Field lastClick = FastClickValidator.class.getDeclaredField("lastClick");
        lastClick.setAccessible(true);
        lastClick.set(null, 0L);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HelpdeskActivity.class)
                .putExtra(HelpdeskActivity.EXTRA_USER_ID, userId);
        return Robolectric.buildActivity(HelpdeskActivity.class, intent).setup();
    }

    static <T extends View> T view(HelpdeskActivity host, String name) {
        return host.findViewById(ResResolver.getViewId(name));
    }

    static Fragment shownFragment(HelpdeskActivity host) {
        return host.getSupportFragmentManager().findFragmentById(ResResolver.getViewId("garrimex_fl_container"));
    }

    /** Waits until the list shows that many rows, laying it out as the screen would. */
    static void awaitRows(final RecyclerView list, final int count) throws Exception {
        SdkTestSupport.await(() -> {
            // RecyclerView only binds child rows on layout, so without this measure and layout
            // getChildCount stays 0; 480 wide, up to 4000 high.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 480, list.getMeasuredHeight());
            // An empty list needs no child; otherwise at least one bound row is required.
            return list.getAdapter() != null && list.getAdapter().getItemCount() == count && list.getChildCount() >= Math.min(count, 1);
        });
    }

    /**
     * Advances the main looper clock, running everything posted with a delay up to that time.
     */
    static void pass(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }
}
