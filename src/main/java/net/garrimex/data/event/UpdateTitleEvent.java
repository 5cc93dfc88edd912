package net.garrimex.data.event;

import android.os.Bundle;

/**
 * Asks the host to show a title (type 1: the page title); no screen sends extras yet.
 */
public class UpdateTitleEvent {
    /**
     * 1 marks the page title; title is passed to the host as given.
     */
    private final int type;
    private final String title;

    public UpdateTitleEvent(int type, Bundle extras, String title) {
        this.type = type;
        this.title = title;
    }

    public int getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }
}
