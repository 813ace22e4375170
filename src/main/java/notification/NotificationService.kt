/*
 * Declares the push service contract. Implementers supply the abstract members, and the default
 * methods map the other names onto them.
 */
package notification

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.white.light.valvora.MainActivity
import com.white.light.valvora.jsb.impl.NotificationOpenCallback
import com.white.light.valvora.skeleton.BasicActivity
import permission.PermissionManager

/**
 * The push/notification service (implementation: push.impl.IPushServiceImpl), looked up through
 * the ServiceLocator. Holds the members the home screen calls, and the other names its callers
 * use for the same members.
 */
interface NotificationService {
    /** Asks for the notification permission on the home screen when the push rules allow it. */
    fun checkNotificationPermission(activity: MainActivity, permissionManager: PermissionManager)

    /** Sends the current push on/off state to the backend. */
    fun reportPushStatus(context: Context)

    /** Sends the user out to the system's notification settings from scene [from]. */
    fun onGoOut(context: Context, from: String)

    /** Opens the notification settings for [action]'s scene; [callback] hears that they opened. */
    fun openPushSettings(activity: Activity, action: String?, callback: NotificationOpenCallback?)

    fun isPushEnabled(context: Context?): Boolean

    /** Marks that the user left (true) the player, which allows one permission prompt. */
    fun setQuitPlayer(isQuit: Boolean)

    fun getGoOutScene(): String

    fun clearGoOutScene()

    /** Shows the ask-for-push dialog when push is off and the wait has passed; true when shown. */
    fun showCollectPushPermissionDialog(activity: FragmentActivity, listener: Runnable?, negativeListener: Runnable?): Boolean

    /** Asks for the notification permission from scene [from] (the my-list push tip). */
    fun requestNotificationPermission(activity: BasicActivity, from: String)

    /**
     * open and openNotification differ only in whether a callback reaches openPushSettings.
     */
    fun open(activity: Activity, from: String?) = openPushSettings(activity, from, null)

    fun openNotification(activity: Activity, from: String?, callback: NotificationOpenCallback?) =
        openPushSettings(activity, from, callback)

    /**
     * Both enabled checks are plain aliases of isPushEnabled.
     */
    fun isNotificationEnabled(context: Context?): Boolean = isPushEnabled(context)

    fun isEnabled(context: Context?): Boolean = isPushEnabled(context)

    /**
     * Passes isQuit on to setQuitPlayer, where true marks that the user left the player; push
     * itself is not switched.
     */
    fun setEnabled(isQuit: Boolean) = setQuitPlayer(isQuit)
}
