/*
 * Sends the launch_log and app_launch reports at most once per process. scheduleLaunchLog sends
 * them at once, except on a first launch with no attribution yet. In that case it parks the log
 * and arms a two-second delayed runnable. flushPendingLaunch later sends the parked log once
 * attribution exists, or at any time when forced. State is read and changed under the object's
 * lock, while the reports are sent outside it.
 */
package app.launch

import android.os.Handler
import android.os.Looper
import app.callbacks.DelayedRunnable
import app.clipboard.AttributionHolder
import app.report.ReportUtil

object LaunchLogger {

    var launchLogged = false
    var pendingLaunch: PendingLaunchLog? = null
    val mainHandler = Handler(Looper.getMainLooper())
    val pendingLaunchTimeout = DelayedRunnable(1)
    var launchInProgress = false
    var configReady = false
    /** Set once skeleton_dismiss has been reported in this process. */
    var skeletonReported = false

    fun flushPendingLaunch(triggerDropOffTracking: Boolean) {
        val pending = synchronized(this) {
            if (launchLogged) return
            val localPending = pendingLaunch ?: return
            // A forced flush ignores attribution, while an unforced one keeps waiting as long as
            // attribution is null.
            if (!triggerDropOffTracking) {
                if (AttributionHolder.attribution == null) {
                    return
                }
            }
            // Clearing the parked log under the lock lets only one caller take and send it.
            pendingLaunch = null
            mainHandler.removeCallbacks(pendingLaunchTimeout)
            localPending
        }
        sendLaunchLog(pending.gdLabel, pending.url)
    }

    fun scheduleLaunchLog(gdLabel: String, url: String?) {
        synchronized(this) {
            if (launchLogged) return
            // On first launch without attribution, hold the log until it arrives or the timeout fires.
            if (AttributionHolder.attribution == null && AdSdkGate.isFirstLaunch()) {
                pendingLaunch = PendingLaunchLog(gdLabel, url)
                mainHandler.removeCallbacks(pendingLaunchTimeout)
                mainHandler.postDelayed(pendingLaunchTimeout, 2000L)
                return
            }
        }
        sendLaunchLog(gdLabel, url)
    }

    fun sendLaunchLog(gdLabel: String, url: String?) {
        synchronized(this) {
            // Checking and setting launchLogged under the lock keeps the two reports to a single
            // send, even when schedule and flush race.
            if (launchLogged) return
            launchLogged = true
            pendingLaunch = null
            mainHandler.removeCallbacks(pendingLaunchTimeout)
        }
        ReportUtil.report("launch_log", mapOf(
            "gd_label" to gdLabel,
            "content" to (url ?: "")
        ), 4)
        ReportUtil.report("app_launch", null, 6)
    }

    data class PendingLaunchLog(val gdLabel: String, val url: String?)
}
