/*
 * Starts a GetCredentialRequest builder whose request-wide data is the given bundle, ready for
 * options to be added.
 */
package app.credentials;

import android.credentials.GetCredentialRequest;
import android.os.Bundle;

public final class GetCredentialRequestFactory {
    public static GetCredentialRequest.Builder newBuilder(Bundle bundle) {
        return new GetCredentialRequest.Builder(bundle);
    }
}
