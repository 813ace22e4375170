/*
 * Custom credential option subclass passing id, type and query data straight to its parent.
 */
package credential

import android.os.Bundle
import androidx.credentials.provider.BeginGetCustomCredentialOption as CredentialOption

class CredentialOptionVariant(id: String, type: String, candidateQueryData: Bundle) :
    CredentialOption(id, type, candidateQueryData)
