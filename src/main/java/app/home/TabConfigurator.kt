package app.home

import android.view.LayoutInflater
import android.widget.ImageView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.white.light.valvora.MainActivity
import com.white.light.valvora.R

/**
 * Tab配置器
 */
class TabConfigurator(@JvmField val activity: MainActivity) : TabLayoutMediator.TabConfigurationStrategy {
    /**
     * Position indexes both tabIconsNormal and tabTitleIds, so both arrays need an entry for every
     * page position the mediator supplies.
     */
    override fun onConfigureTab(tab: TabLayout.Tab, position: Int) {
        // 设置自定义 tab 视图
        val view = LayoutInflater.from(activity).inflate(R.layout.layout_main_tab_item, null)
        val icon = view.findViewById<ImageView>(R.id.tab_icon)
        val text = view.findViewById<TextView>(R.id.tab_text)
        icon.setImageResource(activity.tabIconsNormal[position])
        text.text = activity.getString(activity.tabTitleIds[position])
        // The inflated view becomes the tab's custom view; setting it refreshes the tab so the
        // view is shown.
        tab.customView = view
    }
}
