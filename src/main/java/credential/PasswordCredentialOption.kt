/*
 * Pass-through custom credential option; the type is supplied by the caller, not fixed here.
 */
package credential

import android.os.Bundle
import androidx.credentials.provider.BeginGetCustomCredentialOption as CredentialOption

class PasswordCredentialOption(id: String, type: String, candidateQueryData: Bundle) :
    CredentialOption(id, type, candidateQueryData)
