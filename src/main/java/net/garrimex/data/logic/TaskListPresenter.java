/*
 * Builds the query for one page of the current player's tickets and sends it through
 * HelpdeskClient. The parsed tickets, the last-page flag and the unread count go to the list
 * fragment if it is still added.
 */
package net.garrimex.data.logic;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.garrimex.common.CustomConfig;
import net.garrimex.data.model.task.TaskEntity;
import net.garrimex.ui.task.TaskListFragment;

/**
 * Fetches the player's tickets one page at a time.
 */
public class TaskListPresenter {
    /**
     * Sent as the size parameter of every page request.
     */
    public static final int PAGE_SIZE = 10;
    private final TaskListFragment view;

    public TaskListPresenter(TaskListFragment view) {
        this.view = view;
    }

    /**
     * The reply's "last" flag tells the screen that no further page exists; a failed request shows
     * as an empty last page.
     */
    public void requestTaskList(int page) {
        Map<String, String> query = new LinkedHashMap<>();
        query.put("user", CustomConfig.InitSetting.userId);
        query.put("page", String.valueOf(page));
        query.put("size", String.valueOf(PAGE_SIZE));
        HelpdeskClient.request("GET", "tickets", query, null, new HelpdeskClient.Callback() {
            @Override
            public void onReply(JSONObject reply) {
                List<TaskEntity> tasks = new ArrayList<>();
                JSONArray array = reply == null ? null : reply.optJSONArray("tickets");
                for (int i = 0; array != null && i < array.length(); i++) {
                    tasks.add(new TaskEntity(array.optJSONObject(i)));
                }
                if (view.isAdded()) {
                    // On failure the screen gets last=true, unread 0 and no tickets, which ends
                    // paging. A reply without the last key reads as not last.
                    view.refreshTicketList(reply == null || reply.optBoolean("last"), reply == null ? 0 : reply.optInt("unread"), tasks);
                }
            }
        });
    }
}
