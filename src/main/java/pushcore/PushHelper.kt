/*
 * Checks whether notifications are allowed and records in isOpened whether they were ever seen on.
 * It sends the user to the system notification settings through NotificationService when the
 * service locator has one, and through onGoOut otherwise. openSettings is the entry point: it goes
 * straight out when notifications are on or no dialog can be shown. Otherwise it shows
 * PushPermissionDialog, with the same runnable as its confirm action.
 */
package pushcore

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.provider.Settings
import androidx.core.app.NotificationManagerCompat
import androidx.fragment.app.FragmentActivity
import appcontext.AppContextHolder
import com.white.light.valvora.R
import com.white.light.valvora.jsb.impl.NotificationOpenCallback
import com.white.light.valvora.push.impl.ui.PushPermissionDialog
import locator.ServiceLocator
import notification.NotificationService
import permission.PermissionCallback
import java.lang.ref.WeakReference

/** Whether the app may show notifications, and the way out to the system's notification settings. */
object PushHelper {
    /** Notifications were seen enabled, or granted, in this process. */
    @Volatile
    var isOpened = false

    fun isEnabled(context: Context?): Boolean {
        // A null context falls back to the application context held by AppContextHolder.
        val ctx = context ?: AppContextHolder.context
        val enabled = NotificationManagerCompat.from(ctx).areNotificationsEnabled()
        // isOpened only turns true in this code and is never reset, so it stays true even if the
        // user later turns notifications off.
        if (enabled) isOpened = true
        return enabled
    }

    /** Opens the app's notification settings page of the system. */
    fun onGoOut(context: Context) {
        val intent = Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
            .putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
        // Starting an activity from a context that is not an activity needs
        // FLAG_ACTIVITY_NEW_TASK, or the system throws.
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * Opens the notification settings for [action]'s scene, then tells [callback] the page is open.
     * While notifications are off, PushPermissionDialog first asks the user to go there.
     */
    fun openSettings(activity: Activity, action: String?, callback: NotificationOpenCallback?) {
        val goOut = Runnable {
            // Uses the service's onGoOut when the lookup and call yield a value; otherwise it
            // opens the settings through this object. A null action is passed on as unknown.
            ServiceLocator.get(NotificationService::class.java)?.onGoOut(activity, action ?: "unknown") ?: onGoOut(activity)
            // The callback runs right after the settings page is requested, not after the user
            // comes back.
            callback?.invoke()
        }
        // The dialog needs a FragmentActivity, so a plain Activity goes straight to settings even
        // while notifications are off.
        if (isEnabled(activity) || activity !is FragmentActivity) {
            goOut.run()
            return
        }
        PushPermissionDialog.PushPermissionDialogLauncher.show(
            activity, null, activity.getString(R.string.notification_permission_tips),
            activity.getString(R.string.push_permission_go_settings), goOut, null
        )
    }

    /** The answer to the notification permission request: a grant is reported to the backend. */
    class PermissionResultCallback(private val activity: WeakReference<Activity>) : PermissionCallback {
        override fun onResult(allGranted: Boolean, denied: List<String>) {
            // A refusal is not reported; only a full grant sets isOpened and sends a report.
            if (!allGranted) return
            isOpened = true
            // The activity is held weakly. Once it is gone, the status is not reported, though
            // isOpened is already set.
            val context = activity.get() ?: return
            ServiceLocator.get(NotificationService::class.java)?.reportPushStatus(context)
        }
    }
}
