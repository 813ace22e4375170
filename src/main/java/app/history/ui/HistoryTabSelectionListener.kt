/*
 * Styles history tabs: selecting one hands highlighting to the fragment, and unselecting restores
 * the plain look of its tab_tv label.
 */
package app.history.ui

import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.white.light.popkon.R
import com.white.light.popkon.history.HistoryFragment
import androidx.core.content.res.ResourcesCompat

class HistoryTabSelectionListener(val fragment: HistoryFragment) : TabLayout.OnTabSelectedListener {

    override fun onTabSelected(tab: TabLayout.Tab) {
        fragment.highlightTab(tab.position)
    }

    override fun onTabUnselected(tab: TabLayout.Tab) {
        val customView = fragment.mTabLayout.getTabAt(tab.position)?.customView
        val textView = customView?.findViewById<TextView>(R.id.tab_tv)
        // Unit 2 is TypedValue.COMPLEX_UNIT_SP, so the label goes back to 16sp.
        textView?.setTextSize(2, 16.0f)
        textView?.setTextColor(fragment.resources.getColor(R.color.ff252A33))
        // The typeface is reset only while an activity is attached, since getFont needs a context.
        fragment.activity?.let { ctx ->
            textView?.setTypeface(ResourcesCompat.getFont(ctx, R.font.poppins_semibold))
        }
    }

    override fun onTabReselected(tab: TabLayout.Tab) {}
}
