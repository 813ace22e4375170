/*
 * Handles a click in one of two modes picked by clickType. A value of 0 forwards the clicked view
 * to the holder's secondary-view handler. Any other value treats the owner as a PackManager and
 * dismisses it, reports a pop_up_click event tagged close_button with the current tab name, and
 * then runs its close callback.
 */
package com.alivc.player.playerkits.shortvideolist.skeleton

import android.view.View
import app.report.ReportUtil
import kotlin.collections.N_2
import pack.PackManager

class PopUpCloseClickListener(private val owner: Any, private val clickType: Int) :
    View.OnClickListener {

    override fun onClick(view: View) {
        when (clickType) {
            0 -> AUIVideoListViewHolder.onSecondaryViewClick(owner as AUIVideoListViewHolder, view)
            else -> {
                // Any non-zero clickType needs a PackManager owner, or the cast throws.
                val packManager = owner as PackManager
                packManager.dismiss()
                val tabName = ReportUtil.getAttribute("current_tab_name")
                ReportUtil.report("pop_up_click", N_2.g(
                    Pair("widget_id", "0000002"),
                    Pair("pop_up_type", "widget_recharge"),
                    Pair("clicked_content", "close_button"),
                    Pair("tab_name", tabName),
                ))
                // The callback runs last, after the pop-up is dismissed and the click is reported.
                packManager.onCloseClick.invoke()
            }
        }
    }
}
