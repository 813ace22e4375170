package app.login

import com.facebook.GraphRequest
import com.facebook.GraphResponse
import org.json.JSONObject
import app.log.Logger3 as AppLogger

/**
 * The Graph /me answer of a Facebook login: its email, or null when the answer has none (the
 * permission summary goes to the log), is handed on with the source "graph_api".
 */
class GraphEmailListener(
    private val provider: FacebookLoginProvider,
    private val permissionSummary: String,
    private val emailResultCallback: (String?, String) -> Unit,
) : GraphRequest.GraphJSONObjectCallback {
    override fun onCompleted(obj: JSONObject?, response: GraphResponse?) {
        val email = obj?.optString("email")?.takeIf { it.isNotBlank() }
        if (email == null) {
            AppLogger.logWarning("login-event-flow", "$permissionSummary|graph_error=${response?.error}")
        } else {
            AppLogger.logInfo("login-event-flow", 12, "Facebook email: value=$email, source=graph_api", false)
        }
        emailResultCallback(email, "graph_api")
    }
}
