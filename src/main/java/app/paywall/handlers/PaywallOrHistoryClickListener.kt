/*
 * Serves two screens through one click listener chosen by kind. Kind 0 lets a paywall view handle
 * the click like a back press. Any other kind toggles a history fragment's select-all state.
 */
package app.paywall.handlers

import android.view.View
import com.white.light.popkon.history.HistoryFragment
import com.white.light.valvora.paywall.ui.PaywallView

class PaywallOrHistoryClickListener(val target: Any, val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        val self = this.target
        when (this.kind) {
            0 -> {
                val paywallView = self as PaywallView
                // Clicks are ignored unless user dismissal is enabled on the view.
                if (paywallView.userDismissEnabled) {
                    paywallView.handleBackPressed()
                }
            }
            else -> {
                val historyFragment = self as HistoryFragment
                // The label text itself holds the toggle state. If it matches the first string,
                // the selected entry is released and the label switches to the second string;
                // otherwise the entry is hidden and the label switches back. If selectedCounts or
                // its entry is null, only the label changes.
                if (historyFragment.mTvSelectAll.text.toString() == historyFragment.getString(2131886314)) {
                    historyFragment.selectedCounts?.get(historyFragment.selectedPosition)?.release()
                    historyFragment.mTvSelectAll.text = historyFragment.getString(2131886310)
                } else {
                    historyFragment.selectedCounts?.get(historyFragment.selectedPosition)?.hide()
                    historyFragment.mTvSelectAll.text = historyFragment.getString(2131886314)
                }
            }
        }
    }
}
