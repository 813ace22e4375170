/*
 * Starts a credential option builder for the Google ID token credential type, passing the first
 * bundle as retrieval data and the second as candidate query data.
 */
package app.credentials;

import android.credentials.CredentialOption;
import android.os.Bundle;

public final class GoogleIdOptionFactory {
    public static CredentialOption.Builder createGoogleIdOption(Bundle requireResultReceiver, Bundle allowed) {
        return new CredentialOption.Builder("com.google.android.libraries.identity.googleid.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL", requireResultReceiver, allowed);
    }
}
