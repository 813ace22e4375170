package app.login

import app.log.Logger3

/**
 * Starts a sign-in that a login panel asks for: [type] names the provider ("facebook", "tiktok"),
 * [enterFrom] the screen; [login] hands the request to the login service.
 */
object LoginManager {
    @JvmStatic
    fun login(type: String, login: () -> Unit, enterFrom: String) {
        Logger3.d("login-event-flow", 12, "login type=$type enter_from=$enterFrom", false)
        login()
    }
}
