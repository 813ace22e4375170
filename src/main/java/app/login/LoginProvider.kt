package app.login

import android.app.Activity

/**
 * Contract each login backend implements: start an interactive login, sign out.
 */
interface LoginProvider {
    fun login(activity: Activity, callback: LoginCallback)
    fun signOut()
}
