package app.history.ui

import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.white.light.popkon.R
import com.white.light.popkon.history.HistoryFragment
import font.FontLoader

class HistoryTabSelectionListener(val fragment: HistoryFragment) : TabLayout.d_2 {

    override fun a(tab: TabLayout.g_2) {
        fragment.highlightTab(tab.d)
    }

    override fun b(tab: TabLayout.g_2) {
        // Re-reads the custom view by index instead of using the tab's own view.
        val customView = fragment.mTabLayout.getTabAt(tab.d)?.e
        val textView = customView?.findViewById<TextView>(R.id.tab_tv)
        // Unit 2 means scaled pixels, so the size follows the user's font scale.
        textView?.setTextSize(2, 16.0f)
        textView?.setTextColor(fragment.resources.getColor(R.color.ff252A33))
        fragment.activity?.let { ctx ->
            textView?.setTypeface(FontLoader.load(ctx, R.font.poppins_semibold))
        }
    }

    override fun c(tab: TabLayout.g_2) {}
}
