// Stand-in for the Google credential provider (androidx.credentials:credentials-play-services-auth
// over Google Play services; the sign-in service can't be had here). androidx.credentials finds it
// through the manifest (CredentialProviderMetadataHolder's meta-data) on Android 13 and lower, and
// on later ones whose platform credential service is off (the test host's, TestDramaApplication).
// The person signing in is ACCOUNT: a request for a Google ID token gets one naming that account,
// a JWT whose payload carries the claims sub, email, name and aud (the server client id).
package androidx.credentials.playservices

import android.content.Context
import android.os.CancellationSignal
import android.util.Base64
import androidx.credentials.ClearCredentialStateRequest
import androidx.credentials.CreateCredentialRequest
import androidx.credentials.CreateCredentialResponse
import androidx.credentials.CredentialManagerCallback
import androidx.credentials.CredentialProvider
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.ClearCredentialException
import androidx.credentials.exceptions.CreateCredentialException
import androidx.credentials.exceptions.CreateCredentialUnsupportedException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.NoCredentialException
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import org.json.JSONObject
import java.util.concurrent.Executor

class CredentialProviderPlayServicesImpl(private val context: Context) : CredentialProvider {
    companion object {
        /** The Google account that signs in: subject id, name, email. */
        @JvmField
        var ACCOUNT = arrayOf("104000000000000000001", "Mia", "mia@valvora.test")
    }

    /**
     * Always true in this stub; the real provider reports availability from the device's Google
     * Play services.
     */
    override fun isAvailableOnDevice(): Boolean = true

    override fun onGetCredential(
        context: Context,
        request: GetCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<GetCredentialResponse, GetCredentialException>,
    ) {
        val option = request.credentialOptions.filterIsInstance<GetGoogleIdOption>().firstOrNull()
        if (option == null) {
            executor.execute { callback.onError(NoCredentialException("No credentials available")) }
            return
        }
        val (sub, name, email) = ACCOUNT
        val claims = JSONObject().put("sub", sub).put("email", email).put("name", name)
            .put("aud", option.serverClientId).put("iss", "https://accounts.google.com")
        option.nonce?.let { claims.put("nonce", it) }
        val credential = GoogleIdTokenCredential.Builder()
            .setId(email)
            .setIdToken(jwt(claims))
            .setDisplayName(name)
            .build()
        executor.execute { callback.onResult(GetCredentialResponse(credential)) }
    }

    override fun onCreateCredential(
        context: Context,
        request: CreateCredentialRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<CreateCredentialResponse, CreateCredentialException>,
    ) {
        // Every create request fails here, whereas the real provider creates passwords and
        // passkeys.
        executor.execute { callback.onError(CreateCredentialUnsupportedException("Not supported")) }
    }

    override fun onClearCredential(
        request: ClearCredentialStateRequest,
        cancellationSignal: CancellationSignal?,
        executor: Executor,
        callback: CredentialManagerCallback<Void?, ClearCredentialException>,
    ) {
        executor.execute { callback.onResult(null) }
    }

    private fun jwt(claims: JSONObject): String {
        fun part(text: String) =
            Base64.encodeToString(text.toByteArray(), Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)
        // The token is unsigned ("alg":"none" and an empty signature part), unlike a real Google
        // ID token, which Google signs. The claims also carry no iat or exp.
        return part("{\"alg\":\"none\",\"typ\":\"JWT\"}") + "." + part(claims.toString()) + "."
    }
}
