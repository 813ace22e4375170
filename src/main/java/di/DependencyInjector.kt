/*
 * The single set-up step activities call; it only initializes DeepLinkManager with the given
 * activity.
 */
package di

import android.app.Activity
import app.deeplink.DeepLinkManager

/**
 * Puts an activity's dependencies in place before its onCreate runs: the deep-link router, whose
 * registry of @DeepLink templates is built on the first call.
 */
object DependencyInjector {
    fun inject(activity: Activity) {
        DeepLinkManager.initialize(activity)
    }
}
