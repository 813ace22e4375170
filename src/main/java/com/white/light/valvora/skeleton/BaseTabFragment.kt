/*
 * Reports an "enter_tab" event on resume and a "stay_tab" event on pause for the tab named by
 * tabName. The two events share the resume timestamp and the entry type that onResume copies into
 * the "tab_stay_enter_type" attribute. The "profile" tab also reports the login state.
 */
package com.white.light.valvora.skeleton

import app.report.ReportUtil
import android.os.SystemClock
import com.white.light.valvora.login.model.UserPreferencesRepository

abstract class BaseTabFragment<P : MvpPresenter<V>, V : MvpView> : BaseMvpFragment<P, V>() {

    /**
     * Uses elapsedRealtime, which stays correct when the wall clock changes.
     */
    private var enterTabStartTime: Long = 0

    /**
     * The analytics tab identifier for this Fragment.
     */
    abstract fun tabName(): String

    override fun onResume() {
        super.onResume()
        enterTabStartTime = SystemClock.elapsedRealtime()
        tabName().let { tab ->
            val fromTab = ReportUtil.getAttribute("tab_from_tab") ?: tab
            val enterType = ReportUtil.getAttribute("tab_enter_type")
            val params = hashMapOf(
                "tab_name" to tab,
                "from_tab" to fromTab,
                "enter_type" to enterType,
            )
            if (tab == "profile") {
                // Login state is sent as 1 or 0, and only for the profile tab.
                params["is_login"] = if (UserPreferencesRepository.getInstance().isLogin()) 1 else 0
            }
            ReportUtil.report("enter_tab", params)
            // Saves the entry type under "tab_stay_enter_type", or the string "null" if it is
            // absent, so onPause reports how this stay began even if "tab_enter_type" changes
            // later.
            ReportUtil.putAttribute(ReportUtil.getAttribute("tab_enter_type") ?: "null", "tab_stay_enter_type")
        }
    }

    override fun onPause() {
        super.onPause()
        tabName().let { tab ->
            val enterType = ReportUtil.getAttribute("tab_stay_enter_type")
            // Stay time is in milliseconds. For example, a resume at 10000 and a pause at 13500
            // give 3500.
            val stayTime = SystemClock.elapsedRealtime() - enterTabStartTime
            val params = hashMapOf(
                "tab_name" to tab,
                "enter_type" to enterType,
                "stay_time" to stayTime,
            )
            if (tab == "profile") {
                params["is_login"] = if (UserPreferencesRepository.getInstance().isLogin()) 1 else 0
            }
            ReportUtil.report("stay_tab", params)
        }
    }
}
