/*
 * Shows a full-screen, non-cancellable recharge popup built from an optional ImageInfo. On
 * creation it sizes the window to fill the screen with a transparent background and reports the
 * popup show. It then loads the background, title and button art and wires two exits. Both the
 * main-area tap and the close view call dismiss() first, then report the click through
 * reportClick, then run their callback, so each callback runs after the dialog has been asked to
 * close.
 */
package app.popup.ball

import android.app.Dialog
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.airbnb.lottie.LottieAnimationView
import com.alivc.player.playerkits.shortvideolist.controller.preload.PreloadAction
import com.white.light.valvora.R
import com.white.light.valvora.image.AdvancedDraweeView
import com.white.light.valvora.service.ImageInfo
import app.activity.ball.ActivityBallFallbackAction
import app.report.ReportUtil

class RechargePopupDialog(
  activity: FragmentActivity,
  val imageInfo: ImageInfo?,
  val onMainAreaClick: PreloadAction,
  val onCloseClick: ActivityBallFallbackAction,
) : Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar) {

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.recharge_popup_dialog)
    // Back press and outside touches cannot close it, which leaves the close view and the main
    // area as the dialog's own exits.
    setCancelable(false)
    setCanceledOnTouchOutside(false)

    window?.apply {
      setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
      setBackgroundDrawableResource(android.R.color.transparent)
      statusBarColor = Color.TRANSPARENT
    }

    ReportUtil.report(
      "pop_up_show",
      mapOf(
        "widget_id" to "0000002",
        "pop_up_type" to "widget_recharge",
        "tab_name" to ReportUtil.getAttribute("current_tab_name"),
      )
    )

    findViewById<AdvancedDraweeView>(R.id.draweeView)?.apply {
      // Any imageType other than "3", including a null imageInfo, goes through the drawee loader.
      // For "3" the URL goes to the Lottie view, which is looked up on the dialog rather than
      // inside the drawee.
      if (imageInfo?.imageType != "3") {
        load(
          originalUrl = imageInfo?.imageUrl,
          roomName = "home_guide_popup_bg",
        )
      } else {
        this@RechargePopupDialog.findViewById<LottieAnimationView>(R.id.pagLayout)
          ?.setAnimationFromUrl(imageInfo?.imageUrl)
      }
      setOnClickListener { dismiss(); reportClick("main_area"); onMainAreaClick.invoke() }
    }

    findViewById<AdvancedDraweeView>(R.id.titleImageView)?.apply {
      load(
        originalUrl = imageInfo?.titleImageUrl,
        roomName = "home_guide_popup_title",
      )
    }

    // The button art and text are set only when buttonText is present; otherwise the layout's own
    // defaults stay visible.
    if (imageInfo != null && imageInfo.buttonText != null) {
      findViewById<AdvancedDraweeView>(R.id.buttonDraweeView)?.apply {
        load(
          originalUrl = imageInfo.buttonImageUrl,
          roomName = "home_guide_popup_btn",
        )
      }
      findViewById<TextView>(R.id.buttonTextView)?.text = imageInfo.buttonText
    }

    findViewById<View>(R.id.closeView)?.setOnClickListener { dismiss(); reportClick("close_button"); onCloseClick.invoke() }
  }

  // The popup's pop_up_click report (the player kit's popup click listeners, whose other branch
  // needs a view holder not in the project).
  private fun reportClick(content: String) {
    ReportUtil.report("pop_up_click", mapOf("widget_id" to "0000002", "pop_up_type" to "widget_recharge",
      "clicked_content" to content, "tab_name" to ReportUtil.getAttribute("current_tab_name")))
  }
}
