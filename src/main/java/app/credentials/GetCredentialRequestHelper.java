/*
 * Adds one credential option to a GetCredentialRequest builder and ignores the builder that the
 * call returns.
 */
package app.credentials;

import android.credentials.CredentialOption;
import android.credentials.GetCredentialRequest;

public final class GetCredentialRequestHelper {
    public static void addOption(GetCredentialRequest.Builder builder, CredentialOption option) {
        builder.addCredentialOption(option);
    }
}
