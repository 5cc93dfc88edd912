// Stand-in for Google Play's licensing library (LVL) and the licence server behind it (no Play
// Store or licence server here): every check is refused, so nothing is ever licensed. A missing
// public key is an application error, as it is for the real check.
package com.google.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {
    public static final int NOT_LICENSED = 0x0231;
    public static final int ERROR_INVALID_PUBLIC_KEY = 5;

    private final String encodedPublicKey;

    public LicenseChecker(Context context, byte[] salt, String encodedPublicKey) {
        this.encodedPublicKey = encodedPublicKey;
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (encodedPublicKey == null || encodedPublicKey.isEmpty()) {
                    callback.applicationError(ERROR_INVALID_PUBLIC_KEY);
                } else {
                    callback.dontAllow(NOT_LICENSED);
                }
            }
        });
    }
}
