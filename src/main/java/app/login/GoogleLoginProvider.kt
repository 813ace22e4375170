/*
 * Signs a user in to Firebase with a Google ID token obtained through the Android Credential
 * Manager. login builds a credential request for the server client ID and starts a coroutine that
 * fetches the credential. handleCredential checks that the result is a Google ID token credential
 * and extracts the token. signInWithToken exchanges that token for a Firebase credential, signs
 * in, then fetches the user's Firebase ID token. Results go to the LoginCallback's onSuccess or
 * onFailure, and the shared auth instance also backs signOut.
 */
package app.login

import android.app.Activity
import androidx.credentials.CredentialManager
import androidx.credentials.CustomCredential
import androidx.credentials.GetCredentialRequest
import androidx.credentials.GetCredentialResponse
import androidx.credentials.exceptions.GetCredentialCancellationException
import androidx.credentials.exceptions.GetCredentialException
import androidx.credentials.exceptions.GetCredentialInterruptedException
import androidx.credentials.exceptions.GetCredentialProviderConfigurationException
import androidx.credentials.exceptions.GetCredentialUnknownException
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import app.log.Logger3 as Logger
import com.white.light.valvora.R
import com.google.android.libraries.identity.googleid.GetGoogleIdOption
import com.google.android.libraries.identity.googleid.GoogleIdTokenCredential
import com.google.android.libraries.identity.googleid.GoogleIdTokenParsingException
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.GoogleAuthProvider
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class GoogleLoginProvider : LoginProvider {
    /**
     * Firebase auth singleton used by both sign-in and signOut, so signing out here ends the
     * current Firebase user session whichever provider created it.
     */
    val auth = FirebaseAuth.getInstance()

    override fun signOut() {
        auth.signOut()
    }

    override fun login(activity: Activity, callback: LoginCallback) {
        val clientId = activity.getString(R.string.firebase_server_client_id)

        // Requests a Google ID token whose audience is the server client ID read above.
        val option = GetGoogleIdOption.Builder().setServerClientId(clientId).build()

        val request = GetCredentialRequest(
            listOf(option),
        )

        // A LifecycleOwner activity's lifecycleScope cancels the request when the activity is
        // destroyed; any other Activity gets a new Main-dispatcher scope that nothing here
        // cancels.
        val scope = (activity as? LifecycleOwner)?.lifecycleScope ?: CoroutineScope(Dispatchers.Main)
        scope.launch {
            try {
                val credentialManager = CredentialManager.create(activity.applicationContext)
                // Suspends while the system shows the account chooser, which is why the activity
                // itself is passed as context rather than the application context.
                val response = credentialManager.getCredential(
                    request = request,
                    context = activity,
                )
                handleCredential(response, callback)
            } catch (e: GetCredentialException) {
                // The subtype only changes the log text; a user cancellation is logged as an error
                // and reported through onFailure like any other failure.
                when (e) {
                    is GetCredentialUnknownException -> Logger.error("GoogleLoginProvider", "login-event-flowGoogle login failed", e)
                    is GetCredentialCancellationException -> Logger.error("GoogleLoginProvider", "login-event-flowGoogle login cancelled", e)
                    is GetCredentialInterruptedException -> Logger.error("GoogleLoginProvider", "login-event-flowGoogle login interrupted", e)
                    is GetCredentialProviderConfigurationException -> Logger.error("GoogleLoginProvider", "login-event-flowGoogle login provider configuration error", e)
                    else -> Logger.error("GoogleLoginProvider", "login-event-flowGoogle login unknown error", e)
                }
                callback.onFailure(e)
            }
        }
    }

    /**
     * Two checks in order: the credential must be a CustomCredential, and its type must be the
     * Google ID token type; either mismatch ends with onFailure.
     */
    private suspend fun handleCredential(result: GetCredentialResponse, callback: LoginCallback) {
        val credential = result.credential
        if (credential !is CustomCredential) {
            Logger.warn("login-event-flow", "Unexpected type of credential2")
            callback.onFailure(Exception("Unexpected type of credential2"))
            return
        }
        if (credential.type != GoogleIdTokenCredential.TYPE_GOOGLE_ID_TOKEN_CREDENTIAL) {
            Logger.warn("login-event-flow", "Unexpected type of credential")
            callback.onFailure(Exception("Unexpected type of credential"))
            return
        }
        try {
            // Parses the credential's data bundle, throwing GoogleIdTokenParsingException if it is
            // not a valid Google ID token response.
            val idToken = GoogleIdTokenCredential.createFrom(credential.data).idToken
            Logger.log("login-event-flow", "google login get token success")
            signInWithToken(idToken, callback)
        } catch (e: GoogleIdTokenParsingException) {
            Logger.error("login-event-flow", "Received an invalid google id token response", e)
            callback.onFailure(e)
        }
    }

    private suspend fun signInWithToken(token: String, callback: LoginCallback) {
        // The null second argument is the access token; the Google ID token alone is used to build
        // the Firebase credential.
        val credential = GoogleAuthProvider.getCredential(token, null)
        try {
            // await turns the Task into a suspension point; a failed task rethrows its exception
            // into the catch below.
            val authTask = auth.signInWithCredential(credential).await()
            val user = authTask.user
            if (user != null) {
                // Passing false returns the cached Firebase ID token unless it has expired; this
                // is Firebase's token, not the Google token obtained earlier.
                val result = user.getIdToken(false).await()
                Logger.log("login-event-flow", "google auth success")
                // A null Firebase token is passed on as an empty string, and the email may be
                // null.
                callback.onSuccess(user, result.token ?: "", user.email)
            } else {
                Logger.warn("login-event-flow", "google auth failed: user not found")
                callback.onFailure(Exception("User not found"))
            }
        } catch (e: Exception) {
            Logger.warn("login-event-flow", "google auth failed: unknown")
            callback.onFailure(e)
        }
    }
}
