/*
 * Shows the user's tasks as a paged list. initEventAndData binds an adapter to the RecyclerView
 * and asks the presenter for page 1, a scroll listener asks for each following page once the last
 * row is fully visible, and refreshTicketList receives every page back. The fields isLoading and
 * currentPage are shared by the listener and refreshTicketList: the listener sets the flag and
 * advances the page, and refreshTicketList clears the flag, drops the last list entry and appends
 * the new tasks. An empty first page shows an empty view instead, and a last page detaches the
 * listener.
 */
package net.garrimex.ui.task;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import net.garrimex.common.CustomConfig;
import net.garrimex.core.ui.BaseFragment;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.SearchViewVisibilityChangeEvent;
import net.garrimex.data.event.UpdateTitleEvent;
import net.garrimex.data.logic.TaskListPresenter;
import net.garrimex.data.model.task.TaskEntity;
import net.garrimex.ui.adapter.task.TaskListAdapter;
import net.garrimex.utils.ListUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

public class TaskListFragment extends BaseFragment<TaskListPresenter> {

    private RecyclerView rvList;
    private TaskListAdapter mAdapter;
    /**
     * Set by the scroll listener when a page is requested and cleared in refreshTicketList; while
     * it is true the listener requests no further page.
     */
    private boolean isLoading = false;
    /**
     * Page last requested; starts at 1 and is pre-incremented before each further request, so the
     * second request asks for page 2.
     */
    private int currentPage = 1;

    public static TaskListFragment newInstance(Bundle args) {
        TaskListFragment fragment = new TaskListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void getBundleBeforeDataPrepared(Bundle bundle) {
        // Posts a visibility event with false for the search view before any data is requested.
        EventBus.getDefault().post(new SearchViewVisibilityChangeEvent(false));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted on every resume, so the title is set again whenever this fragment comes back to
        // the front.
        EventBus.getDefault().post(
                new UpdateTitleEvent(1, null, ResResolver.getString("garrimex_my_task")));
    }

    @Override
    protected void initEventAndData(View root) {
        this.rvList = get("garrimex_rv_ticket");
        this.mAdapter = new TaskListAdapter();
        this.rvList.setAdapter(this.mAdapter);
        this.rvList.setLayoutManager(new LinearLayoutManager(this.getContext()));
        this.rvList.addOnScrollListener(this.scrollListener);
        this.mPresenter.requestTaskList(this.currentPage);
    }

    @Override
    protected int getLayout() {
        return ResResolver.getLayoutId("garrimex_fra_ticket_list");
    }

    @Override
    protected int getLoadingTargetViewId() {
        // Names the RecyclerView as the loading target the base class works with.
        return ResResolver.getViewId("garrimex_rv_ticket");
    }

    // Requests the next page once the last item becomes fully visible
    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // Only callbacks that report actual movement are checked.
            if (dx != 0 || dy != 0) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                // Fires when the last fully visible position equals the last index of the task
                // list, e.g. 20 tasks with position 19 visible; the request itself runs in a
                // Runnable posted to the RecyclerView, not inside the scroll callback.
                if (!isLoading && null != linearLayoutManager
                        && linearLayoutManager.findLastCompletelyVisibleItemPosition() == mAdapter.getTaskList().size() - 1) {
                    rvList.post(
                            new Runnable() {
                                public void run() {
                                    mAdapter.onLoadMore();
                                    isLoading = true;
                                    mPresenter.requestTaskList(++currentPage);
                                }
                            }
                    );
                }
            }
        }
    };

    /**
     * With lastPage set, the scroll listener is removed and no further pages are requested.
     */
    public void refreshTicketList(boolean lastPage, int unreadCount, List<TaskEntity> list) {
        this.mAdapter.updateUnreadCount(unreadCount);
        List<TaskEntity> data = this.mAdapter.getTaskList();
        // Only after a load-more request: the last entry of the adapter's list is removed and the
        // adapter told, before the new page is appended.
        if (this.isLoading && !ListUtil.isListEmpty(data)) {
            this.isLoading = false;
            int size = data.size() - 1;
            data.remove(size);
            this.mAdapter.notifyItemRemoved(size);
        }
        // The empty view replaces the list only when page 1 comes back empty; an empty later page
        // is passed to appendTasks like any other.
        if (this.currentPage == 1 && ListUtil.isListEmpty(list)) {
            View emptyView = View.inflate(this.getContext(), ResResolver.getLayoutId("garrimex_layout_list_empty"), null);
            emptyView.setBackground(
                    Styles.getDrawable(Styles.getColorWithAlpha(CustomConfig.CommonSetting.upperBackgroundColor,
                            CustomConfig.CommonSetting.upperBackgroundAlpha), 0));
            ImageView ivEmpty = (ImageView) emptyView.findViewById(ResResolver.getViewId("garrimex_iv_empty"));
            TextView tvEmpty = (TextView) emptyView.findViewById(ResResolver.getViewId("garrimex_tv_empty"));
            Styles.reRenderImageView(ivEmpty, "garrimex_svg_ic_empty");
            Styles.reRenderTextView(tvEmpty, ResResolver.getString("garrimex_no_task"));
            super.showEmpty(emptyView);
        } else {
            this.mAdapter.appendTasks(list);
        }
        if (lastPage) {
            this.rvList.removeOnScrollListener(this.scrollListener);
        }
    }
}
