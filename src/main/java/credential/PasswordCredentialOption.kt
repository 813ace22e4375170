package credential

import android.os.Bundle

/**
 * Adds no members; the option type is whatever string the caller passes.
 */
class PasswordCredentialOption(id: String, type: String, candidateQueryData: Bundle) :
    CredentialOption(id, type, candidateQueryData)
