// Stand-in for the Facebook SDK's AccessToken (no Facebook app or server here): the token that a
// finished login gave for the account the user signed in with.
package com.facebook;

import java.util.UUID;

public class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    final String name;
    private final long expires;

    public AccessToken(String userId, String name, long expires) {
        this.token = UUID.randomUUID().toString();
        this.userId = userId;
        this.name = name;
        this.expires = expires;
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
