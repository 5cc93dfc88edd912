package net.garrimex.data.event;

/**
 * Asks the host to show or hide its search box.
 */
public class SearchViewVisibilityChangeEvent {
    /**
     * true shows the search box, false hides it; fixed once built.
     */
    private final boolean visible;

    public SearchViewVisibilityChangeEvent(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
