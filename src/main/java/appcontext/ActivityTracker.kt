/*
 * Keeps a weak reference to the newest created or resumed activity, so callers can reach it
 * without keeping a finished activity in memory. init must run once to register the callbacks;
 * until then current() returns null.
 */
package appcontext

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/** The activity in front, for code that has no activity of its own; DramaApplication starts it. */
object ActivityTracker : Application.ActivityLifecycleCallbacks {
    private var current: WeakReference<Activity>? = null

    @JvmStatic
    fun init(app: Application) = app.registerActivityLifecycleCallbacks(this)

    @JvmStatic
    fun current(): Activity? = current?.get()

    @JvmStatic
    fun currentActivity(): Activity? = current()

    override fun onActivityResumed(activity: Activity) {
        current = WeakReference(activity)
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Cleared only when the destroyed activity is the tracked one, so destroying an activity
        // in the background keeps the newer one.
        if (current?.get() === activity) current = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        current = WeakReference(activity)
    }

    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
}
