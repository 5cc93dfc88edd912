// Stand-in for the LINE SDK's LineCredential (no LINE app or server here).
package com.linecorp.linesdk;

public class LineCredential {
    private final String accessToken;

    public LineCredential(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
