package app.clipboard

import android.app.Activity
import app.deeplink.ActivityNavigator
import appcontext.ActivityTracker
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

    /**
     * A deferred deep link an attribution SDK found ([from], e.g. "Tiktok SDK"; [origin], e.g.
     * "client"): opened at once over the screen on top, or held for the home screen when none is.
     */
    @JvmStatic
    fun onDeferredDeepLink(link: String, from: String, origin: String) {
        Logger3.d("AttributionHelper", 12, "deferred deeplink from $from ($origin): $link", false)
        val activity = ActivityTracker.current()
        if (activity != null && !activity.isFinishing) {
            ActivityNavigator.navigate(activity, link)
        } else {
            synchronized(this) { pendingDeepLink = link }
        }
    }
}
