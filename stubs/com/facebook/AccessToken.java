// Stand-in for the Facebook SDK's AccessToken (no Facebook app or server here): the token that a
// finished login gave for the account the user signed in with, and the permissions it was granted.
package com.facebook;

import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;

public class AccessToken {
    /**
     * Memory only; the SDK also keeps the current token on the device.
     */
    private static AccessToken current;

    private final String token;
    private final String userId;
    final String name;
    private final long expires;
    final Collection<String> permissions;

    public AccessToken(String userId, String name, long expires, Collection<String> permissions) {
        this.token = UUID.randomUUID().toString();
        this.userId = userId;
        this.name = name;
        this.expires = expires;
        this.permissions = new ArrayList<>(permissions);
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }

    public boolean isExpired() {
        return System.currentTimeMillis() >= expires;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
