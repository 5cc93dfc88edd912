package net.garrimex.utils;

import android.os.SystemClock;

/**
 * Lets a click through only when the last one let through is at least the given seconds ago.
 */
public class FastClickValidator {
    /**
     * Shared by every caller, so a click anywhere blocks the next click anywhere for the window. 0
     * means no click yet.
     */
    private static long lastClick;

    public static synchronized boolean validate(float seconds) {
        // elapsedRealtime is not moved by changes to the wall clock.
        long now = SystemClock.elapsedRealtime();
        if (lastClick != 0 && now - lastClick < seconds * 1000) {
            return false;
        }
        lastClick = now;
        return true;
    }
}
