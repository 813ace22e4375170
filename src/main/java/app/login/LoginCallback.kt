/*
 * Receives a login attempt's outcome: user, token and email, or failure.
 */
package app.login

import com.google.firebase.auth.FirebaseUser

interface LoginCallback {
    fun onSuccess(user: FirebaseUser, token: String, email: String?)
    fun onFailure(exception: Exception)

    fun onStatus(status: String, message: String)
}
