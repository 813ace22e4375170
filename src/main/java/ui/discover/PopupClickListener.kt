/*
 * Click handler for three hosts, chosen by kind. 0 opens search from a DiscoverFragment, 1
 * dismisses a HistoryFragment's permission hint, and any other value cancels a WebDialog.
 */
package ui.discover

import android.view.View
import com.facebook.internal.WebDialog
import com.white.light.valvora.discover.DiscoverFragment
import com.white.light.popkon.history.HistoryFragment
import app.report.ReportUtil
import device.SimpleConfigStore as KeyValueStore

/**
 * target is typed as View.OnCreateContextMenuListener because both fragments and dialogs implement
 * that interface.
 */
class PopupClickListener(val target: View.OnCreateContextMenuListener, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> {
                val fragment = target as DiscoverFragment
                DiscoverFragment.openSearchFromButton(fragment, v)
            }

            1 -> {
                val application = target as HistoryFragment
                application.tvNoPermission?.visibility = View.GONE
                val store = KeyValueStore()
                // Stores the dismissal time in epoch milliseconds before reporting the layer_close
                // tap.
                store.saveLong("close_my_list_push_time", System.currentTimeMillis())
                ReportUtil.report("notice_bar_click", mapOf("pop_up_name" to "notify_permission_application_pop_up", "auth_scene" to "mylist", "click_button" to "layer_close"), 4)
            }

            else -> {
                val dialog = target as WebDialog
                dialog.cancel()
            }
        }
    }
}
