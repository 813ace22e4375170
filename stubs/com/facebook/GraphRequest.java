// Stand-in for the Facebook SDK's GraphRequest (sign-in service, a stand-in here): /me answers, on
// the main thread, with the fields asked for of the account the access token was granted to.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject obj, GraphResponse response);
    }

    private static final Map<String, String[]> accounts = new ConcurrentHashMap<>();

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    static void grant(String token, String[] account) {
        accounts.put(token, account.clone());
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public Bundle getParameters() {
        return parameters;
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Sends nothing over the network and returns nothing, unlike the SDK, whose executeAsync calls
     * the Graph API and returns a GraphRequestAsyncTask.
     */
    public void executeAsync() {
        String[] account = accessToken == null ? null : accounts.get(accessToken.getToken());
        JSONObject me = null;
        String error = null;
        if (account == null) {
            error = "Invalid OAuth access token";
        } else {
            List<String> fields = Arrays.asList(parameters.getString("fields", "id,name").split(","));
            me = new JSONObject();
            try {
                if (fields.contains("id")) me.put("id", account[0]);
                if (fields.contains("name")) me.put("name", account[1]);
                if (fields.contains("email") && account[2] != null
                        && accessToken.getPermissions().contains("email")) me.put("email", account[2]);
            } catch (JSONException e) {
                error = e.getMessage();
            }
        }
        JSONObject answer = me;
        GraphResponse response = new GraphResponse(error);
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(answer, response));
    }
}
