/*
 * Activity that hosts the helpdesk fragments in a single container view and registers itself on
 * the module's EventBus for its whole lifetime. Layout and view ids are found by name through
 * ResResolver, which has to be initialised before any of those lookups.
 */
package net.garrimex;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import net.garrimex.common.CustomConfig;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.event.SearchViewVisibilityChangeEvent;
import net.garrimex.data.event.UpdateTitleEvent;
import net.garrimex.ui.task.TaskListFragment;
import net.garrimex.ui.task.detail.TaskDetailFragment;
import net.garrimex.utils.AppInfoUtil;
import net.garrimex.utils.ResResolver;

/**
 * Hosts the helpdesk screens: the game opens it with the player's id in EXTRA_USER_ID; it shows
 * the ticket list, opens a picked ticket, and follows the title, search box and page events that
 * the screens post.
 */
public class HelpdeskActivity extends FragmentActivity {
    public static final String EXTRA_USER_ID = "user_id";

    private TextView titleView;
    private View searchView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the layout and view ids below are resolved by name.
        ResResolver.init(this);
        // Without the extra, the earlier static userId is kept, so it carries over between
        // openings in the same process.
        if (getIntent().getStringExtra(EXTRA_USER_ID) != null) {
            CustomConfig.InitSetting.userId = getIntent().getStringExtra(EXTRA_USER_ID);
        }
        setContentView(ResResolver.getLayoutId("garrimex_act_helpdesk"));
        titleView = (TextView) findViewById(ResResolver.getViewId("garrimex_tv_title"));
        searchView = findViewById(ResResolver.getViewId("garrimex_sv_search"));
        // Registered after the views are found, because the handlers write to titleView and
        // searchView; EventBus calls them on the posting thread, so these events have to be posted
        // from the main thread.
        EventBus.getDefault().register(this);
        // On recreation the fragment manager restores the list itself, so adding it again would
        // stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(ResResolver.getViewId("garrimex_fl_container"), TaskListFragment.newInstance(new Bundle())).commit();
        }
    }

    @Override
    protected void onDestroy() {
        // Without this, the static default bus would keep the finished activity and keep calling
        // into its views.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    public void onEvent(UpdateTitleEvent event) {
        // Title events of any other type are ignored by this screen.
        if (event.getType() == 1) {
            titleView.setText(event.getTitle());
        }
    }

    public void onEvent(SearchViewVisibilityChangeEvent event) {
        searchView.setVisibility(event.isVisible() ? View.VISIBLE : View.GONE);
    }

    public void onEvent(PageHoppingEvent event) {
        if (event.getCode() == PageHoppingEvent.OPEN_TASK) {
            // The list is hidden, not torn down, so Back shows it with the pages it had loaded.
            int container = ResResolver.getViewId("garrimex_fl_container");
            // findFragmentById returns the fragment added last to the container, so an OPEN_TASK
            // posted from a detail page hides that detail and stacks another one.
            getSupportFragmentManager().beginTransaction()
                    .hide(getSupportFragmentManager().findFragmentById(container))
                    .add(container, TaskDetailFragment.newInstance(event.getExtras()))
                    .addToBackStack(null).commit();
        } else if (event.getCode() == PageHoppingEvent.OPEN_URL) {
            // The link is read from the event extras under intent_url; any other event code does
            // nothing.
            AppInfoUtil.openWithBrowser(this, event.getExtras().getString("intent_url"));
        }
    }
}
