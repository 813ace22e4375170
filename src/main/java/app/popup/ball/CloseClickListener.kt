/*
 * Handles the ball's close button. It reports a close-button click with the same widget fields as
 * the main-area tap, then runs the ball's close callback if one is set.
 */
package app.popup.ball

import android.view.View
import app.report.ReportUtil
import activity2.TabState
import com.white.light.valvora.activity.ui.ActivityBallView

class CloseClickListener(
  private val ballView: ActivityBallView,
) : View.OnClickListener {

  override fun onClick(v: View?) {
    ActivityBallView.DEFAULT_FLAG
    ReportUtil.report(
      "widget_retention_click",
      mapOf(
        "widget_id" to "0000002",
        "tab_name" to TabState.homeSource,
        "trigger_scene" to TabState.coldStartSource,
        "clicked_content" to "close_button",
      )
    )
    ballView.onCloseClick?.invoke()
  }
}
