/*
 * Routes deep links through a delegate that is built once from the app's annotation match index.
 * initialize must run first, since dispatch and dispatchUri throw IllegalStateException until it
 * has. dispatchUri replaces the activity's intent with an ACTION_VIEW intent for the given URI and
 * then calls dispatch. dispatch hands the activity's current intent to the delegate, logs the
 * outcome and returns whether the route succeeded.
 */
package app.deeplink

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.deeplink2.DeepLinkRegistry
import com.airbnb.deeplinkdispatch.AnnotationMatchIndex
import com.airbnb.deeplinkdispatch.BaseDeepLinkDelegate
import com.white.light.popkon.deeplink.CustomDeepLinkDelegate
import services.AppServices
import locator.ServiceLocator
import app.log.Logger3

object DeepLinkManager {

    /**
     * Guards the lateinit delegate, which would throw if it were read before initialize.
     */
    private var initialized = false

    private lateinit var delegate: CustomDeepLinkDelegate

    private val pendingLinks = ArrayList<Any?>()

    /**
     * Builds the registry of the app's @DeepLink templates and its delegate, once; later calls do
     * nothing.
     */
    @Synchronized
    fun initialize(context: Context) {
        if (initialized) return
        val registry = DeepLinkRegistry(AnnotationMatchIndex.fromManifest(context.applicationContext), arrayOf())
        delegate = CustomDeepLinkDelegate(BaseDeepLinkDelegate(listOf(registry)))
        initialized = true
    }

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

        val result = customDelegate.delegate.dispatchFrom(activity, activity.intent)
        val result2 = activity.intent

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

        // The intent must be replaced because dispatch reads it from the activity, not from a
        // parameter; the old intent is not restored.
        activity.intent = intent

        return dispatch(activity)
    }
}
