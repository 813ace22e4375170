/*
 * Shows play speed in a horizontal, centred LinearLayout. Each of the three constructors funnels
 * into initView, which inflates the layout into this view and then sets padding, orientation,
 * gravity and background.
 */
package com.alivc.player.playerkits.shortvideolist.business.playspeed

import util.DensityUtil
import com.white.light.valvora.R
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.LinearLayout

class AUIVideoPlaySpeedDisplayView : LinearLayout {

    constructor(context: Context) : super(context) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initView(context)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initView(context)
    }

    private fun initView(context: Context) {
        // Because attachToRoot is true, inflate returns this view itself, so the padding below
        // lands on the LinearLayout, not on the inflated child.
        val mContentView = LayoutInflater.from(context).inflate(R.layout.auivideo_play_speed_display_view, this, true)
        // Each dp value is converted to pixels, and toInt drops any fraction.
        mContentView.setPadding(
            DensityUtil.dp(11).toInt(),
            DensityUtil.dp(8).toInt(),
            DensityUtil.dp(11).toInt(),
            DensityUtil.dp(8).toInt()
        )
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        background = context.getDrawable(R.drawable.common_bg_play_scale)
    }
}
