/*
 * Handles the retention dialog's close button. It reports a click tagged "close" with the
 * content's analytics params, dismisses the dialog, then runs the dialog's close callback.
 */
package retention.popup

import android.view.View
import app.report.ReportUtil

internal class CloseClickListener(private val dialog: RetentionDialog) : android.view.View.OnClickListener {
    override fun onClick(v: View?) {
        val params = RetentionAnalytics.buildAnalyticsParams(dialog.content)
        params["click_content"] = "close"
        ReportUtil.report("ad_retention_popup_click", params, 4)
        dialog.dismissSafely()
        // The close callback still runs if dismiss threw, because dismissSafely swallows the
        // exception.
        dialog.onClose.invoke()
    }
}
