package notification

import android.content.Context
import com.white.light.valvora.MainActivity
import permission.PermissionManager

/**
 * The push/notification service (implementation: push.impl.IPushServiceImpl), looked up through
 * the ServiceLocator. Holds the members the home screen calls.
 */
interface NotificationService {
    /** Asks for the notification permission on the home screen when the push rules allow it. */
    fun checkNotificationPermission(activity: MainActivity, permissionManager: PermissionManager)

    /** Sends the current push on/off state to the backend. */
    fun reportPushStatus(context: Context)

    /** Turns the in-app notice (red dot) on or off; an implementation without one ignores it. */
    fun setEnabled(enabled: Boolean) {}
}
