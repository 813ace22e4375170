package app.history.ui

import android.view.LayoutInflater
import android.widget.TextView
import com.applovin.impl.j5_2
import com.google.android.material.tabs.TabLayout
import com.white.light.popkon.R
import com.white.light.popkon.history.HistoryFragment
import function.Mapper

/**
 * Adapts tab setup for a HistoryFragment host; apply instead forwards to an unrelated static call,
 * so host must match the type each path casts to.
 */
class HistoryTabConfigurator(val host: Any) :
    com.google.android.material.tabs.c_2.b_2, Mapper {

    override fun a(tab: TabLayout.g_2, position: Int) {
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
        // The custom view must be set before the tab refreshes, or the label will not show.
        tab.e = view
        tab.c()
    }

    override fun apply(input: Any?): Any? = run {
        com.applovin.impl.sdk.ad.b_2.q(host as com.applovin.impl.sdk.ad.b_2, input as j5_2?)
    }
}
