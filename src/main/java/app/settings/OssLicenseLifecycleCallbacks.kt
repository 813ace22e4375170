/*
 * Watches activity lifecycles after the licenses screen is launched. When an
 * OssLicensesMenuActivity is destroyed, it sets the license state to 1 and unregisters itself, so
 * each registration serves one visit. All other lifecycle events, and the destruction of other
 * activities, are ignored.
 */
package app.settings

import android.app.Activity
import android.app.Application
import android.os.Bundle
import app.license.LicenseStateStore
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity

class OssLicenseLifecycleCallbacks(private val application: Application) :
    Application.ActivityLifecycleCallbacks {
    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityDestroyed(activity: Activity) {
        if (activity is OssLicensesMenuActivity) {
            LicenseStateStore.setState(1)
            application.unregisterActivityLifecycleCallbacks(this)
        }
    }

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivityStarted(activity: Activity) {}

    override fun onActivityStopped(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
