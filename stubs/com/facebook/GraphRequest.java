// Stand-in for the Facebook SDK's GraphRequest (no Facebook app or server here). /me answers from
// the signed-in token; /me/friends answers the friends that the run gave with addFriend (none by
// default, and none to a token without the user_friends permission), up to the "limit" parameter.
// Callbacks come on the main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Answers /me and /me/friends on the device from the token and the static FRIENDS list, posting
 * the answer to the main looper, unlike the SDK, which sends the request to the Graph API server.
 * FRIENDS is shared by every request until clearFriends empties it.
 */
public class GraphRequest {
    private static final JSONArray FRIENDS = new JSONArray();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray array, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback objectCallback;
    private final GraphJSONArrayCallback arrayCallback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback objectCallback, GraphJSONArrayCallback arrayCallback) {
        this.accessToken = accessToken;
        this.objectCallback = objectCallback;
        this.arrayCallback = arrayCallback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback, null);
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(accessToken, null, callback);
    }

    /** Gives the signed-in user a friend on Facebook, as the run wants them. */
    public static void addFriend(String id, String name, String pictureUrl) throws JSONException {
        JSONObject picture = new JSONObject().put("data", new JSONObject().put("url", pictureUrl));
        FRIENDS.put(new JSONObject().put("id", id).put("name", name).put("picture", picture));
    }

    public static void clearFriends() {
        while (FRIENDS.length() > 0) {
            FRIENDS.remove(0);
        }
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                execute();
            }
        });
    }

    private void execute() {
        if (accessToken == null || accessToken.isExpired()) {
            GraphResponse response = new GraphResponse(new FacebookRequestError("An active access token must be used"));
            if (objectCallback != null) {
                objectCallback.onCompleted(null, response);
            } else {
                arrayCallback.onCompleted(null, response);
            }
            return;
        }
        GraphResponse response = new GraphResponse(null);
        try {
            if (objectCallback != null) {
                objectCallback.onCompleted(new JSONObject().put("id", accessToken.getUserId()).put("name", accessToken.name), response);
            } else {
                // With no "limit" parameter a page holds at most 25 friends, so with 30 added it
                // gives the first 25. A limit that is not a number throws NumberFormatException
                // here instead of coming back as a Graph error.
                int limit = accessToken.permissions.contains("user_friends") ? Integer.parseInt(parameters.getString("limit", "25")) : 0;
                JSONArray page = new JSONArray();
                for (int i = 0; i < FRIENDS.length() && i < limit; i++) {
                    page.put(FRIENDS.get(i));
                }
                arrayCallback.onCompleted(page, response);
            }
        } catch (JSONException e) {
            throw new FacebookException(e.getMessage());
        }
    }
}
