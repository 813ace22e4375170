/*
 * Handles a click in one of two modes picked by clickType. A value of 0 forwards the clicked view
 * to the holder's primary-view handler. Any other value treats the owner as a PackManager and
 * dismisses it, reports a pop_up_click event tagged main_area with the current tab name, and then
 * runs its main-area callback.
 */
package com.alivc.player.playerkits.shortvideolist.skeleton

import android.view.View
import app.report.ReportUtil
import kotlin.collections.N_2
import pack.PackManager

class PopUpMainAreaClickListener(private val owner: Any, private val clickType: Int) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (clickType) {
            0 -> AUIVideoListViewHolder.onPrimaryViewClick(owner as AUIVideoListViewHolder, view)
            else -> {
                val packManager = owner as PackManager
                packManager.dismiss()
                val tabName = ReportUtil.getAttribute("current_tab_name")
                ReportUtil.report("pop_up_click", N_2.g(
                    Pair("widget_id", "0000002"),
                    Pair("pop_up_type", "widget_recharge"),
                    Pair("clicked_content", "main_area"),
                    Pair("tab_name", tabName),
                ))
                // The callback runs only after the dismiss and the report, so it sees the pop-up
                // already closed.
                packManager.onMainAreaClick.invoke()
            }
        }
    }
}
