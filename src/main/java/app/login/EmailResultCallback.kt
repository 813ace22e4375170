/*
 * Called with an email, which may be null, and a label for where the email was found, it records
 * an analytics event and then hands the Firebase user, the token and the email to the login
 * callback.
 */
package app.login

import app.report.ReportUtil
import com.google.firebase.auth.FirebaseUser

// Reports where the email came from and completes the login.
class EmailResultCallback(
    provider: FacebookLoginProvider,
    private val callback: LoginCallback,
    private val user: FirebaseUser,
    private val token: String,
) : (String?, String) -> Unit {
    override fun invoke(email: String?, source: String) {
        // has_email is sent as the text "true" or "false", so a null email still reports which
        // source was tried.
        ReportUtil.report(
            "facebook_login_email_result",
            mapOf(
                "has_email" to (email != null).toString(),
                "email_source" to source
            ),
            4
        )
        callback.onSuccess(user, token, email)
    }
}
