/*
 * Runs after the Firebase ID token refresh and picks an email for the signed-in user, trying
 * sources in order. It first uses the Firebase user's own email, then the email in the Facebook
 * profile that Firebase returned, and finally a Graph API me request. Whichever source answers,
 * EmailResultCallback gets the email and a source label and completes the login with the token. A
 * failed token task ends the login with onFailure instead.
 */
package app.login

import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.GraphRequest
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.auth.FirebaseUser
import com.google.firebase.auth.GetTokenResult
import app.log.Logger3 as AppLogger

class FacebookTokenListener(
    private val grantedPermissions: String,
    private val declinedPermissions: String,
    private val hasEmail: Boolean,
    private val provider: FacebookLoginProvider,
    private val user: FirebaseUser,
    private val profile: Map<String, Any>?,
    private val accessToken: AccessToken?,
    private val callback: LoginCallback,
) : OnCompleteListener<GetTokenResult> {
    override fun onComplete(tokenTask: Task<GetTokenResult>) {
        if (tokenTask.isSuccessful) {
            // A null token becomes an empty string and does not fail the login.
            val idToken = tokenTask.result.token ?: ""
            // Only the Graph API path below uses this summary, passing it to GraphEmailListener.
            val permissionSummary = "FB_EMAIL_NULL|granted=[$grantedPermissions]|declined=[$declinedPermissions]|hasEmail=$hasEmail"
            val emailResultCallback = EmailResultCallback(provider, callback, user, idToken)

            // A blank email counts as missing, so an empty string falls through to the next
            // source.
            val userEmail = user.email?.takeIf { it.isNotBlank() }
            val profileEmail = profile?.get("email")?.toString()?.takeIf { it.isNotBlank() }

            when {
                userEmail != null -> {
                    AppLogger.logInfo("login-event-flow", 12, "Facebook email: value=$userEmail, source=firebase_user", false)
                    emailResultCallback(userEmail, "firebase_user")
                }
                profileEmail != null -> {
                    AppLogger.logInfo("login-event-flow", 12, "Facebook email: value=$profileEmail, source=firebase_profile", false)
                    emailResultCallback(profileEmail, "firebase_profile")
                }
                else -> {
                    AppLogger.logWarning("login-event-flow", "Firebase user.email and profile both null, fallback to Graph API")
                    // Ask the Graph API for the email of the signed-in Facebook user
                    GraphRequest.newMeRequest(
                        accessToken,
                        GraphEmailListener(provider, permissionSummary, emailResultCallback)
                    ).apply {
                        val params = Bundle()
                        // Asks for id, name and email by name, because the Graph API returns only
                        // the fields listed here.
                        params.putString("fields", "id,name,email")
                        this.parameters = params
                    }.executeAsync()
                }
            }
        } else {
            AppLogger.logError("login-event-flow", "Facebook Failed to getIdToken")
            callback.onFailure(Exception("Facebook Failed to obtain token"))
        }
    }
}
