/*
 * Forwards TabLayout selection changes to the activity's updateTabStyle, passing true for the
 * selected tab and false for the unselected one; reselection does nothing.
 */
package app.home

import com.google.android.material.tabs.TabLayout
import com.white.light.valvora.MainActivity

/**
 * TabSelectionListener - Tab选择监听器
 */
class TabSelectionListener(@JvmField val activity: MainActivity) : TabLayout.OnTabSelectedListener {
    override fun onTabReselected(tab: TabLayout.Tab) {
        // No action needed
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
        // The unselected tab may be null, and then nothing is restyled.
        tab?.let { activity.updateTabStyle(it, false) }
    }

    override fun onTabSelected(tab: TabLayout.Tab) {
        activity.updateTabStyle(tab, true)
    }
}
