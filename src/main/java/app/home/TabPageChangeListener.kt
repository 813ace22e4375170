/*
 * Reacts to a page change in the main pager. On a real switch, it notifies the page-switch service
 * and records report attributes about the tab being left. It then hides the old page, updates
 * currentPosition, shows the new page and requests that tab's content. Finally it passes the new
 * tab's name to the membership manager, to TabState and to a widget exposure report. If the
 * selected position equals the current one, only the leave steps are skipped and the same page is
 * hidden, then shown again.
 */
package app.home

import androidx.viewpager2.widget.ViewPager2
import com.white.light.valvora.MainActivity
import app.log.Logger3
import app.report.ReportUtil
import services.PageSwitchService
import locator.ServiceLocator
import activity2.TabState
import widgets.WidgetRequest

class TabPageChangeListener(@JvmField val activity: MainActivity) : ViewPager2.OnPageChangeCallback() {
    override fun onPageSelected(position: Int) {

        // 离开当前页面时通知页面切换服务
        if (position != activity.currentPosition) {
            ServiceLocator.get(PageSwitchService::class.java)?.onPageLeave()
        }
        if (position != activity.currentPosition) {
            // This must run before currentPosition is updated, so the from-tab is the one being
            // left. The old tab_enter_type moves to tab_stay_enter_type, or the string "null" if
            // it was absent, and tab_enter_type then becomes "switch".
            ReportUtil.putAttribute(activity.getTabName(activity.currentPosition), "tab_from_tab")
            ReportUtil.putAttribute(ReportUtil.getAttribute("tab_enter_type") ?: "null", "tab_stay_enter_type")
            ReportUtil.putAttribute("switch", "tab_enter_type")
        }

        // 记录当前页面隐藏
        activity.notifyFragmentVisibility(activity.currentPosition, false)

        // 更新位置
        activity.currentPosition = position

        // 记录当前页面显示
        activity.notifyFragmentVisibility(position, true)

        // 切换到第0或第2个tab时通知发现页服务
        if (position == 0 || position == 2) {
            activity.discoverHolder.value?.onTabShown(activity)
        }

        // 设置埋点属性
        ReportUtil.putAttribute(activity.getTabName(activity.currentPosition), "current_tab_name")

        // 请求当前tab的内容
        activity.requestTabContent(WidgetRequest.Tab.Switch)

        // 记录Tab切换事件
        val tabName = when(position) {
            // Position 0 maps to my_list, 1 to home, and 2 or any higher position to profile.
            0 -> "my_list"
            1 -> "home"
            else -> "profile"
        }

        // 通知会员管理器 tab 切换
        activity.getMembershipManager()?.reportTabShow(tabName, "tab_switch")

        // 设置TabState的当前tab和触发场景
        TabState.coldStartSource = "tab_switch"
        TabState.homeSource = tabName

        // 上报挂件留存曝光
        ReportUtil.report(
            eventName = "widget_retention_show",
            params = mapOf(
                "widget_id" to "0000002",
                "tab_name" to tabName,
                "trigger_scene" to "tab_switch"
            ),
            flags = 0
        )

        // Runs after the update, so it logs the new position.
        Logger3.log("MainActivity", "onPageSelected: ${activity.currentPosition}")
    }
}
