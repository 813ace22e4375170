// Stand-in for Firebase Auth (not served here): signs in with a provider credential without a
// server. A Google ID token names its user in its payload (the claims "sub" and "email"); a Facebook
// access token names none, so that user has a uid from the token and no email, as when Facebook
// shares none.
package com.google.firebase.auth;

import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class FirebaseAuth {
    private static FirebaseAuth instance;
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) instance = new FirebaseAuth();
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /**
     * This works offline: uid and email come from the ID token's own payload, where Firebase sends
     * the credential to its servers and gives its own uid.
     */
    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        FirebaseUser user;
        if (credential.idToken != null) {
            JSONObject claims = claims(credential.idToken);
            if (claims == null) {
                return Tasks.forException(new IllegalArgumentException("The supplied auth credential is malformed"));
            }
            user = new FirebaseUser(claims.optString("sub", UUID.randomUUID().toString()),
                    claims.has("email") ? claims.optString("email") : null, credential.provider);
        } else if (credential.accessToken != null && !credential.accessToken.isEmpty()) {
            // A new access token for the same Facebook user gives a new uid here; Firebase keeps
            // one uid per account.
            user = new FirebaseUser(UUID.nameUUIDFromBytes(credential.accessToken.getBytes(StandardCharsets.UTF_8)).toString(),
                    null, credential.provider);
        } else {
            return Tasks.forException(new IllegalArgumentException("The supplied auth credential is empty"));
        }
        synchronized (this) {
            currentUser = user;
        }
        return Tasks.forResult(new AuthResult(user, new AdditionalUserInfo(credential.provider, null)));
    }

    public synchronized void signOut() {
        currentUser = null;
    }

    /** The payload of a JWT, or null when [token] is none. */
    private static JSONObject claims(String token) {
        String[] parts = token.split("\\.");
        if (parts.length < 2) return null;
        try {
            byte[] payload = Base64.decode(parts[1], Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
            return new JSONObject(new String(payload, StandardCharsets.UTF_8));
        } catch (Exception e) {
            return null;
        }
    }
}
