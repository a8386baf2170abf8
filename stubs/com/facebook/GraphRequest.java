// Stand-in for the Facebook SDK's GraphRequest (not served by any registry): "me" is answered from the users that signed in on the stand-in sign-in screen.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    /** User id to name, and to the token of its last sign-in, filled by FacebookActivity. */
    static final Map<String, String> USERS = new HashMap<>();
    static final Map<String, String> TOKENS = new HashMap<>();

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /** What Facebook answers a server that asks for the name of userId with its token: null if the token isn't its. */
    public static String nameOf(String userId, String token) {
        synchronized (USERS) {
            return token != null && token.equals(TOKENS.get(userId)) ? USERS.get(userId) : null;
        }
    }

    /** Each answer arrives on the main looper. */
    public static void executeBatchAsync(GraphRequest... requests) {
        Handler main = new Handler(Looper.getMainLooper());
        for (final GraphRequest request : requests) {
            main.post(request::answerMe);
        }
    }

    private void answerMe() {
        AccessToken current = AccessToken.getCurrentAccessToken();
        String name;
        synchronized (USERS) {
            name = USERS.get(accessToken.getUserId());
        }
        if (current == null || !current.getToken().equals(accessToken.getToken()) || name == null) {
            callback.onCompleted(null, new GraphResponse(null, "invalid access token"));
            return;
        }
        String fields = parameters.getString("fields", "id,name");
        JSONObject me = new JSONObject();
        try {
            for (String field : fields.split(",")) {
                if (field.trim().equals("id")) {
                    me.put("id", accessToken.getUserId());
                } else if (field.trim().equals("name")) {
                    me.put("name", name);
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        callback.onCompleted(me, new GraphResponse(me, null));
    }
}
