/*
 * When kind is 0, drops down a HistoryFragment's more popup and reports a click_module event for
 * the current page.
 */
package app.history.ui

import android.view.View
import androidx.fragment.app.Fragment
import app.report.ReportUtil
import com.white.light.popkon.history.HistoryFragment
import util.DensityUtil

/**
 * kind 0 expects a HistoryFragment.
 */
class MoreClickListener(val fragment: Fragment, val kind: Int) : View.OnClickListener {

    override fun onClick(view: View?) {
        when (kind) {
            0 -> {
                val frag = fragment as HistoryFragment
                // The popup sits 20dp left of and 5dp above its default spot under the anchor; a
                // null popup shows nothing.
                frag.popupWindow?.let { pw ->
                    pw.showAsDropDown(
                        frag.mIvMore,
                        -DensityUtil.dpToPx(20).toInt(),
                        -DensityUtil.dpToPx(5).toInt()
                    )
                }
                val params = mutableMapOf<String, Any>("tab_name" to "my_list")
                // Page 0 reports play_history and any other page user_added; module_rank is
                // one-based, so page 1 reports 2.
                params.put("module_name", if (frag.selectedPosition == 0) "play_history" else "user_added")
                params.put("module_rank", frag.selectedPosition + 1)
                params.put("click_to", "more")
                ReportUtil.report("click_module", params, 4)
            }
        }
    }
}
