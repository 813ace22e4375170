// Stand-in for the Facebook SDK's LoginManager (sign-in service, a stand-in here): a login opens
// FacebookActivity for a result; the host activity hands that result to the CallbackManager, which
// gives the registered callback a LoginResult, onCancel or onError.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class LoginManager {
    /** The request code of the login's activity result. */
    public static final int REQUEST_CODE = 64206;

    private static LoginManager instance;

    public static synchronized LoginManager getInstance() {
        if (instance == null) instance = new LoginManager();
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        if (!(callbackManager instanceof CallbackManager.Impl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManager.Impl) callbackManager).handlers.put(REQUEST_CODE, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_CANCELED || data == null) {
                callback.onCancel();
                return true;
            }
            String token = data.getStringExtra("com.facebook.access_token");
            if (token == null) {
                callback.onError(new FacebookException("Login failed: no access token"));
                return true;
            }
            ArrayList<String> asked = data.getStringArrayListExtra("com.facebook.permissions");
            Set<String> granted = asked == null ? new HashSet<>() : new HashSet<>(asked);
            AccessToken accessToken = new AccessToken(token, data.getStringExtra("com.facebook.user_id"),
                    granted, new HashSet<>());
            callback.onSuccess(new LoginResult(accessToken, granted, Collections.emptySet()));
            return true;
        });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        if (!(callbackManager instanceof CallbackManager.Impl)) {
            throw new FacebookException("Unexpected CallbackManager, please use the provided Factory.");
        }
        ((CallbackManager.Impl) callbackManager).handlers.remove(REQUEST_CODE);
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookSdk.sdkInitialize(activity.getApplicationContext());
        Intent intent = new Intent(activity, FacebookActivity.class)
                .putStringArrayListExtra("com.facebook.permissions",
                        new ArrayList<>(permissions == null ? Collections.emptyList() : permissions));
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Clears nothing here, while the SDK's logOut clears the current access token and profile.
     */
    public void logOut() {
        // no session is kept
    }
}
