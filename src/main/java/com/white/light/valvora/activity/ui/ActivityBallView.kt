/*
 * Shows a floating ball on the home screen. It inflates its layout and reports one exposure event
 * when constructed, then loads the ball image from the ImageInfo passed to bindData. collapse and
 * expand share the collapsed flag: they slide the view right by half its width or back to zero,
 * and hide or restore the close button and the secondary image. bindData reads that flag so it
 * does not show the close button again on a collapsed ball.
 */
package com.white.light.valvora.activity.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import com.white.light.valvora.R
import com.white.light.valvora.image.AdvancedDraweeView
import com.white.light.valvora.service.ImageInfo
import app.popup.ball.BallClickListener
import app.popup.ball.CloseClickListener
import app.report.ReportUtil
import activity2.TabState

/**
 * 首页浮动球视图。
 *
 * @property onItemClick 点击浮动球的回调。
 * @property onCloseClick 关闭回调。
 */
class ActivityBallView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : ConstraintLayout(context, attrs, defStyleAttr) {
    private val ballImage: AdvancedDraweeView
    private val secondaryImage: AdvancedDraweeView
    private val closeButton: ImageView
    /**
     * Kept so that expand can decide later whether the secondary image has a title URL to show.
     */
    var imageInfo: ImageInfo? = null
    /**
     * Set by collapse, cleared by expand, and checked by bindData before it shows the close
     * button.
     */
    var collapsed = false

    var onItemClick: ((ImageInfo) -> Unit)? = null
    var onCloseClick: (() -> Unit)? = null

    init {
        // With attachToRoot true, inflate returns this view itself, so the click listener set on
        // view below covers the whole ball.
        val view = LayoutInflater.from(context).inflate(R.layout.layout_activity_ball, this, true)
        ballImage = view.findViewById(R.id.iv_ball)
        secondaryImage = view.findViewById(R.id.iv_ball_name)
        closeButton = view.findViewById(R.id.iv_ball_close)
        // 记录进入场景并上报浮动球曝光。
        TabState.coldStartSource = "cold_start"
        TabState.homeSource = "home"
        ReportUtil.report(
            "widget_retention_show",
            mapOf("widget_id" to "0000002", "tab_name" to "home", "trigger_scene" to "cold_start"),
        )
        view.setOnClickListener(BallClickListener(this))
        closeButton.setOnClickListener(CloseClickListener(this))
    }

    /**
     * 绑定首页浮动球数据。
     */
    fun bindData(info: ImageInfo?) {
        imageInfo = info
        // orEmpty turns a null info or a null URL into "", so a null info skips loading and leaves
        // the previous image in place.
        val ballUrl = info?.imageUrl.orEmpty()
        val nameUrl = info?.titleImageUrl.orEmpty()
        if (ballUrl.isNotBlank()) ballImage.load(ballUrl, roomName = "home_guide_ball_image")
        if (nameUrl.isNotBlank()) Unit
        // Skipped while collapsed, so binding new data does not bring back a close button that
        // collapse hid.
        if (!collapsed) closeButton.visibility = VISIBLE
    }

    /**
     * 收缩浮动球，隐藏关闭按钮。
     */
    fun collapse() {
        // The slide distance is half the current width, so a 120 px wide ball moves 60 px to the
        // right over 180 ms.
        val collapseAction = { collapsed = true; closeButton.visibility = GONE; secondaryImage.visibility = GONE; animate().translationX(width / 2f).setDuration(180).start(); Unit }
        // Before layout the width is 0, which would slide by nothing, so post defers the action
        // and reads the width again when it runs.
        if (width == 0) post(collapseAction) else collapseAction()
    }

    /**
     * 重新展开浮动球并恢复关闭按钮。
     */
    fun expand() {
        collapsed = false
        // Only expand makes the secondary image visible, and only when the stored title URL is not
        // blank.
        secondaryImage.visibility = if (imageInfo?.titleImageUrl.orEmpty().isNotBlank()) VISIBLE else GONE
        closeButton.visibility = VISIBLE
        // Returning to 0 undoes the shift that collapse applied.
        animate().translationX(0f).setDuration(180).start()
    }

    companion object {
        const val DEFAULT_FLAG = 0
    }
}
