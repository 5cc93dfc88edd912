package net.garrimex.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs the last of a burst of calls, once the calls have stopped for the delay.
 */
public enum DebounceHelper {
    INSTANCE;

    /**
     * One pending action for the whole app, run on the main thread; any new call cancels the
     * previous one, even from another caller.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pending;

    public void debounce(Runnable action, long delayMillis) {
        if (pending != null) {
            handler.removeCallbacks(pending);
        }
        pending = action;
        handler.postDelayed(action, delayMillis);
    }
}
