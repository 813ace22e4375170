package app.clipboard

import android.app.Activity
import app.deeplink.ActivityNavigator
import app.log.Logger3

/** Holds a deep link that arrived before the home screen (a deferred one) and opens it from there. */
object DeferredDeepLinkDispatcher {
    @Volatile
    @JvmStatic
    var pendingDeepLink: String? = null

    /** Opens the held deep link, if any, once. */
    @JvmStatic
    fun dispatchPendingDeferredDeepLink(activity: Activity) {
        val link = synchronized(this) { pendingDeepLink.also { pendingDeepLink = null } }
        if (link.isNullOrEmpty()) return
        Logger3.d("AttributionHelper", 12, "dispatch deferred deeplink=$link", false)
        ActivityNavigator.navigate(activity, link)
    }
}
