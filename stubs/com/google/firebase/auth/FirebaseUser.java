// Stand-in for Firebase Auth's FirebaseUser (not served here): a signed-in user; getIdToken gives a
// Firebase ID token for it, a new one when forceRefresh is true.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseUser {
    private final String uid;
    private final String email;
    private final String providerId;
    private String idToken;

    FirebaseUser(String uid, String email, String providerId) {
        this.uid = uid;
        this.email = email;
        this.providerId = providerId;
    }

    public String getEmail() {
        return email;
    }

    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        synchronized (this) {
            if (idToken == null || forceRefresh) {
                // A random string here, not the signed JWT Firebase returns.
                idToken = "fid_" + UUID.randomUUID().toString().replace("-", "");
            }
            return Tasks.forResult(new GetTokenResult(idToken));
        }
    }
}
