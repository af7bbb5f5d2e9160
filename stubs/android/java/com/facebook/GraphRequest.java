/* Stand-in for the Facebook SDK's GraphRequest (see FacebookSdk): the "me" request answers the token's user. */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    private final AccessToken token;
    private final GraphJSONObjectCallback callback;

    private GraphRequest(AccessToken token, GraphJSONObjectCallback callback) {
        this.token = token;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, GraphJSONObjectCallback callback) {
        return new GraphRequest(token, callback);
    }

    public void setParameters(Bundle parameters) {
        // the stand-in always answers id, name and email
    }

    /**
     * Unlike the Facebook SDK's, which sends a Graph API request and returns a
     * GraphRequestAsyncTask, this returns nothing and answers from the token's own fields.
     */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject me = new JSONObject().put("id", token.getUserId())
                            .put("name", token.name).put("email", token.email);
                    callback.onCompleted(me, new GraphResponse(me));
                } catch (JSONException e) {
                    throw new FacebookException(e.getMessage());
                }
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
