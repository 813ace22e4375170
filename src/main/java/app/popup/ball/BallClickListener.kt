/*
 * Handles taps on the activity ball. A collapsed ball only expands. An expanded one reports a
 * main-area click and passes its image info to the ball's item callback.
 */
package app.popup.ball

import android.view.View
import app.report.ReportUtil
import activity2.TabState
import com.white.light.valvora.activity.ui.ActivityBallView

class BallClickListener(
  private val ballView: ActivityBallView,
) : View.OnClickListener {

  override fun onClick(v: View?) {
    if (ballView.collapsed) {
      ballView.expand()
      return
    }

    // Without image info there is nothing to open, so neither the report nor the callback fires.
    val imageInfo = ballView.imageInfo ?: return
    ReportUtil.report(
      "widget_retention_click",
      mapOf(
        "widget_id" to "0000002",
        "tab_name" to TabState.homeSource,
        "trigger_scene" to TabState.coldStartSource,
        "clicked_content" to "main_area",
      )
    )
    ballView.onItemClick?.invoke(imageInfo)
  }
}
