package app.history.ui

import android.view.LayoutInflater
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.white.light.popkon.R
import com.white.light.popkon.history.HistoryFragment

/**
 * Sets up the tabs of a HistoryFragment host.
 */
class HistoryTabConfigurator(val host: Any) :
    TabLayoutMediator.TabConfigurationStrategy {

    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        val fragment = host as HistoryFragment
        // Inflates with no parent, so the layout's root params are not applied until the tab takes
        // the view.
        val view = LayoutInflater.from(fragment.activity).inflate(R.layout.tab_item, null)
        val textView = view.findViewById<TextView>(R.id.tab_tv)
        textView.setText(
            when (position) {
                0 -> fragment.getString(R.string.play_history)
                1 -> fragment.getString(R.string.collection)
                else -> "Null"
            }
        )
        // Setting the custom view refreshes the tab, so the label shows.
        tab.customView = view
    }
}
