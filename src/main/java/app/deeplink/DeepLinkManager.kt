package app.deeplink

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.white.light.valvora.deeplink.CustomDeepLinkDelegate
import services.AppServices
import locator.ServiceLocator
import app.log.Logger3

/**
 * Routes links through CustomDeepLinkDelegate; both entry points throw IllegalStateException until
 * initialized is true.
 */
object DeepLinkManager {

    private var initialized = false

    private lateinit var delegate: CustomDeepLinkDelegate

    private val pendingLinks = ArrayList<Any?>()

    fun dispatch(
        activity: Activity,
    ): Boolean {
        if (!initialized) {
            throw IllegalStateException("DeepLinkManager not initialized. Call initialize() first.")
        }
        val customDelegate = delegate
        val intent = activity.intent

        ServiceLocator.get<AppServices>()
        val isDebug = false
        Logger3.log("iniesta", "onPreDispatch: isDebug: $isDebug")

        // Dispatch reads the activity's current intent, so callers that need a different link must
        // replace activity.intent first.
        val result = customDelegate.baseDelegate.dispatchFrom(activity, activity.intent)
        val result2 = activity.intent

        // The success and failure branches only log; the caller gets the same flag through the
        // return value.
        if (result.isSuccessful) {
            Logger3.log("iniesta", "onRouteSuccess: ")
        } else {
            Logger3.log("iniesta", "onRouteFailure: ")
        }

        Logger3.log("iniesta", "onPostDispatch: ")

        return result.isSuccessful

    }
    fun dispatchUri(uri: Uri, activity: Activity): Boolean {
        if (!initialized) {
            throw IllegalStateException("DeepLinkManager not initialized. Call initialize() first.")
        }
        val intent = Intent(Intent.ACTION_VIEW, uri)

        // Overwrites the activity's own intent, so later reads of activity.intent see this
        // synthetic VIEW intent instead of the launching one.
        activity.intent = intent

        return dispatch(activity)
    }
}
