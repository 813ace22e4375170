/*
 * Sets a credential option builder to require a system provider, returning the builder for further
 * chaining.
 */
package app.credentials;

import android.credentials.CredentialOption;

public final class CredentialOptionHelper {
    public static CredentialOption.Builder requireSystemProvider(CredentialOption.Builder builder) {
        return builder.setIsSystemProviderRequired(true);
    }
}
