package net.garrimex.data.event;

import android.os.Bundle;

/**
 * Asks the host to open a page: OPEN_URL opens "intent_url", OPEN_TASK opens the ticket "task_code".
 */
public class PageHoppingEvent {
    /**
     * TaskListAdapter posts OPEN_TASK with the row's ticket code in extras under "task_code".
     */
    public static final int OPEN_TASK = 1008;
    public static final int OPEN_URL = 1009;

    private final int code;
    private final Bundle extras;

    public PageHoppingEvent(int code, Bundle extras) {
        this.code = code;
        this.extras = extras;
    }

    public int getCode() {
        return code;
    }

    public Bundle getExtras() {
        return extras;
    }
}
