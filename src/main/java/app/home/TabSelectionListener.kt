package app.home

import com.google.android.material.tabs.TabLayout
import com.white.light.valvora.MainActivity

/**
 * TabSelectionListener - Tab选择监听器
 */
class TabSelectionListener(@JvmField val activity: MainActivity) : TabLayout.d_2 {
    /**
     * Reselecting a tab changes nothing.
     */
    override fun c(tab: TabLayout.Tab) {
        // No action needed
    }

    /**
     * The unselected tab may be null; in that case no style is reset.
     */
    override fun b(tab: TabLayout.Tab?) {
        tab?.let { activity.updateTabStyle(it, false) }
    }

    override fun a(tab: TabLayout.Tab) {
        activity.updateTabStyle(tab, true)
    }
}
