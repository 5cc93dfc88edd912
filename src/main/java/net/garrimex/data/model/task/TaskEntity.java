/*
 * One ticket row read from the list reply's JSON; a missing key yields an empty string, 0 or
 * false. The code key supplies the task code that the list adapter puts into its open-ticket
 * event.
 */
package net.garrimex.data.model.task;

import org.json.JSONObject;

/**
 * One ticket of the list.
 */
public class TaskEntity {
    private final String taskCode;
    private final String title;
    private final String status;
    private final long updateTime;
    private final boolean unread;

    public TaskEntity(JSONObject json) {
        taskCode = json.optString("code");
        title = json.optString("title");
        status = json.optString("status");
        updateTime = json.optLong("updateTime");
        unread = json.optBoolean("unread");
    }

    public String getTaskCode() {
        return taskCode;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isUnread() {
        return unread;
    }
}
