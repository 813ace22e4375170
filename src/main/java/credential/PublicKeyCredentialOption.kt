/*
 * Custom credential option with the public-key credential type fixed, whose construction fails
 * unless the request JSON parses as a JSON object.
 */
package credential

import android.os.Bundle
import androidx.credentials.provider.BeginGetCustomCredentialOption as CredentialOption
import org.json.JSONObject

class PublicKeyCredentialOption(
    candidateQueryData: Bundle,
    id: String,
    requestJson: String
) : CredentialOption(
    id,
    "androidx.credentials.TYPE_PUBLIC_KEY_CREDENTIAL",
    candidateQueryData
) {
    init {
        // Empty input fails without parsing; any parse exception, e.g. for "[]" or "abc", counts
        // as invalid, so require throws IllegalArgumentException.
        val isValidJson = if (requestJson.isEmpty()) false else try {
            JSONObject(requestJson); true
        } catch (e: Exception) { false }
        require(isValidJson) { "requestJson must not be empty, and must be a valid JSON" }
    }
}
