// Stand-in for the Facebook SDK, only what ForestSpiritActivity calls: no sign-in service is here.
package com.facebook;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONArrayCallback {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private static String[] friendIds = {};
    private final GraphJSONArrayCallback callback;

    private GraphRequest(GraphJSONArrayCallback callback) {
        this.callback = callback;
    }

    // Only a test's own call sets the friends that the friends request answers
    public static void setFriendIds(String... ids) {
        friendIds = ids;
    }

    public static GraphRequest newMyFriendsRequest(AccessToken accessToken, GraphJSONArrayCallback callback) {
        return new GraphRequest(callback);
    }

    public void setParameters(Bundle parameters) {
    }

    // Answers the friend ids while a valid token is current, else an error
    void execute() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (token == null || token.isExpired()) {
            callback.onCompleted(null, new GraphResponse(new FacebookRequestError("no valid access token")));
            return;
        }
        JSONArray friends = new JSONArray();
        try {
            for (String id : friendIds) {
                friends.put(new JSONObject().put("id", id));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onCompleted(friends, new GraphResponse(null));
    }
}
