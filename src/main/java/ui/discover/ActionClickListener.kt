/*
 * Click handler whose action depends on kind. 0 clears a DiscoverFragment's empty view and reloads
 * its data. Any other value asks for notification permission from a HistoryFragment's screen and
 * reports the tap with the mylist scene.
 */
package ui.discover

import android.view.View
import com.white.light.valvora.discover.DiscoverFragment
import com.white.light.popkon.history.HistoryFragment
import com.white.light.valvora.skeleton.BaseTabFragment
import com.white.light.valvora.skeleton.BasicActivity
import app.report.ReportUtil
import ui.removeEmptyView
import notification.NotificationService
import locator.ServiceLocator

class ActionClickListener(val target: BaseTabFragment<*, *>, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val fragment = target as DiscoverFragment
                fragment.removeEmptyView()
                fragment.loadData()
            }

            else -> {
                val fragment = target as HistoryFragment
                // Stops when the host activity is gone, finishing or destroyed, so no permission
                // request goes to a dead screen.
                if (fragment.activity == null || fragment.activity?.isFinishing == true || fragment.activity?.isDestroyed == true) return
                val activity = fragment.activity
                if (activity !is BasicActivity) return
                // Set before the request. If no NotificationService is registered, no request is
                // made, but the flag is still set and the report still runs.
                fragment.pendingPushTip = true
                ServiceLocator.getService(NotificationService::class.java)?.requestNotificationPermission(activity, "mylist")
                ReportUtil.report("notice_bar_click", mapOf("pop_up_name" to "notify_permission_application_pop_up", "auth_scene" to "mylist", "click_button" to "allow"), 4)
            }
        }
    }
}
