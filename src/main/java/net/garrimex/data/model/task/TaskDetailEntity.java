/*
 * Copies one ticket object from the server's JSON into read-only fields at construction. Absent
 * keys fall back to the org.json defaults of an empty string, 0 or false, so the string getters
 * return an empty string rather than null for a missing key.
 */
package net.garrimex.data.model.task;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A ticket as its detail screen shows it.
 */
public class TaskDetailEntity {
    /**
     * Filled once in the constructor and handed out as the same mutable list, so a caller that
     * changes it changes this entity.
     */
    private final List<String> statusList = new ArrayList<>();
    private final String status;
    private final long stayTime;
    private final long createTime;
    private final String content;
    private final boolean showFeedback;
    private final boolean violationSla;
    /**
     * Vote counts default to 0 when their keys are absent.
     */
    private final int goodFeedbackNum;
    private final int badFeedbackNum;
    private final boolean taskFinished;
    private final boolean evaluate;

    public TaskDetailEntity(JSONObject json) {
        JSONArray statuses = json.optJSONArray("statusList");
        // A missing or non-array statusList leaves the list empty.
        for (int i = 0; statuses != null && i < statuses.length(); i++) {
            statusList.add(statuses.optString(i));
        }
        status = json.optString("status");
        stayTime = json.optLong("stayTime");
        createTime = json.optLong("createTime");
        content = json.optString("content");
        showFeedback = json.optBoolean("showFeedback");
        violationSla = json.optBoolean("violationSla");
        goodFeedbackNum = json.optInt("goodFeedbackNum");
        badFeedbackNum = json.optInt("badFeedbackNum");
        // Read from the keys finished and evaluated, which differ from the field names.
        taskFinished = json.optBoolean("finished");
        evaluate = json.optBoolean("evaluated");
    }

    public List<String> getStatusList() {
        return statusList;
    }

    public String getStatus() {
        return status;
    }

    public long getStayTime() {
        return stayTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    public String getContent() {
        return content;
    }

    public boolean isShowFeedback() {
        return showFeedback;
    }

    public boolean isViolationSla() {
        return violationSla;
    }

    public int getGoodFeedbackNum() {
        return goodFeedbackNum;
    }

    public int getBadFeedbackNum() {
        return badFeedbackNum;
    }

    public boolean isTaskFinished() {
        return taskFinished;
    }

    public boolean isEvaluate() {
        return evaluate;
    }
}
