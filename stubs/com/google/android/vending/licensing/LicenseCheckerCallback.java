// Stand-in for Google Play's licensing library (LVL) callback (no Play Store or licence server
// here).
package com.google.android.vending.licensing;

public interface LicenseCheckerCallback {
    void dontAllow(int reason);

    void applicationError(int errorCode);
}
