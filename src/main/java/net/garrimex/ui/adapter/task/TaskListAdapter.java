/*
 * Holds the growing list of tickets for a paged RecyclerView: the host appends a null entry
 * through onLoadMore while a page loads, then adds the page with appendTasks. A null entry maps to
 * the loading view type and binds nothing; real rows show title, status and update time in the
 * configured colors. Tapping a row posts a PageHoppingEvent with OPEN_TASK and the ticket code on
 * the default EventBus rather than opening the ticket itself.
 */
package net.garrimex.ui.adapter.task;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import net.garrimex.common.CustomConfig;
import net.garrimex.core.util.bus.EventBus;
import net.garrimex.data.event.PageHoppingEvent;
import net.garrimex.data.model.task.TaskEntity;
import net.garrimex.utils.DateFormatUtil;
import net.garrimex.utils.ResResolver;
import net.garrimex.utils.Styles;

/**
 * Ticket rows, and a trailing loading row (a null entry of the list) while the next page loads. A
 * row opens its ticket through the host.
 */
public class TaskListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int TYPE_TASK = 0;
    private static final int TYPE_LOADING = 1;

    /**
     * Null marks the loading row. appendTasks adds after whatever is already there, so a loading
     * entry still present ends up above the new page.
     */
    private final List<TaskEntity> taskList = new ArrayList<>();
    /**
     * The rows only care whether this is above zero, but any change of value rebinds them all.
     */
    private int unreadCount;

    public List<TaskEntity> getTaskList() {
        return taskList;
    }

    public void onLoadMore() {
        taskList.add(null);
        notifyItemInserted(taskList.size() - 1);
    }

    /**
     * Appends a page of tickets.
     */
    public void appendTasks(List<TaskEntity> page) {
        int start = taskList.size();
        taskList.addAll(page);
        // Notifying only the inserted range keeps the rows above from rebinding; with 10 rows
        // present and a page of 10, start is 10 and the count is 10.
        notifyItemRangeInserted(start, page.size());
    }

    /**
     * The number of tickets with replies not read yet; their rows are marked while it is above 0.
     */
    public void updateUnreadCount(int unreadCount) {
        if (this.unreadCount != unreadCount) {
            this.unreadCount = unreadCount;
            // Every row is rebound because each one's unread dot depends on this count.
            notifyItemRangeChanged(0, taskList.size());
        }
    }

    @Override
    public int getItemViewType(int position) {
        return taskList.get(position) == null ? TYPE_LOADING : TYPE_TASK;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        String layout = viewType == TYPE_LOADING ? "garrimex_ada_ticket_loading" : "garrimex_ada_ticket";
        View view = LayoutInflater.from(parent.getContext()).inflate(ResResolver.getLayoutId(layout), parent, false);
        return new RecyclerView.ViewHolder(view) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TaskEntity task = taskList.get(position);
        if (task == null) {
            return;
        }
        View row = holder.itemView;
        int textColor = Styles.getColor(CustomConfig.CommonSetting.textColor);
        Styles.reRenderTextView((TextView) row.findViewById(ResResolver.getViewId("garrimex_tv_ticket_title")), task.getTitle(), textColor);
        Styles.reRenderTextView((TextView) row.findViewById(ResResolver.getViewId("garrimex_tv_ticket_status")), task.getStatus(),
                Styles.getColor(CustomConfig.CommonSetting.highlightedColor));
        Styles.reRenderTextView((TextView) row.findViewById(ResResolver.getViewId("garrimex_tv_ticket_time")),
                DateFormatUtil.dateFormat(task.getUpdateTime(), null), textColor);
        // The dot shows only when the count is above 0 and this ticket is itself unread; a count
        // of 0 hides every dot.
        row.findViewById(ResResolver.getViewId("garrimex_v_unread")).setVisibility(unreadCount > 0 && task.isUnread() ? View.VISIBLE : View.GONE);
        // The listener captures this position's ticket and is replaced on each bind, so a recycled
        // row opens its new ticket.
        row.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("task_code", task.getTaskCode());
                EventBus.getDefault().post(new PageHoppingEvent(PageHoppingEvent.OPEN_TASK, bundle));
            }
        });
    }

    @Override
    public int getItemCount() {
        return taskList.size();
    }
}
