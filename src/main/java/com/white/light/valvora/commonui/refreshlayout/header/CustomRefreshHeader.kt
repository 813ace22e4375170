/*
 * Drives a Lottie animation from the pull-to-refresh cycle of a SmartRefreshLayout header. While
 * the user drags, onMoving scrubs the loaded composition in step with the pull. onReleased swaps
 * in a looping refresh composition and plays it. onFinish stops it, reloads the other composition
 * at frame 0 and asks the layout to wait 300 ms before closing. onStateChanged also rewinds to
 * frame 0 on two states, so each new pull starts from the beginning.
 */
package com.white.light.valvora.commonui.refreshlayout.header

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.LottieDrawable
import com.white.light.valvora.R
import com.scwang.smart.refresh.layout.api.RefreshHeader
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle

// 1. 继承 LinearLayout，确保显示为一行
class CustomRefreshHeader @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    topPadding: Int = 0
) : LinearLayout(context, attrs), RefreshHeader {

    private val lottieAnimation: LottieAnimationView

    init {
        LayoutInflater.from(context).inflate(R.layout.view_refresh_header, this)
        lottieAnimation = findViewById(R.id.lottie_animation)
        orientation = HORIZONTAL
        // 居中
        gravity = android.view.Gravity.CENTER
        // 传入非 0 值时作为根布局的顶部内边距
        if (topPadding != 0) {
            val llRoot = findViewById<LinearLayout>(R.id.ll_root)
            // Only the top padding changes; the root keeps its bottom padding, and its left and
            // right padding become 0.
            llRoot.setPadding(0, topPadding, 0, llRoot.paddingBottom)
        }
    }

    override fun getView(): View = this

    /**
     * FixedBehind keeps the header still behind the content, which moves down over it as the user
     * pulls.
     */
    override fun getSpinnerStyle(): SpinnerStyle = SpinnerStyle.FixedBehind

    override fun onReleased(refreshLayout: RefreshLayout, headerHeight: Int, extendHeight: Int) {
        lottieAnimation.setAnimation(R.raw.liked_header)
        lottieAnimation.repeatCount = LottieDrawable.INFINITE
        lottieAnimation.playAnimation()
    }

    override fun onStateChanged(refreshLayout: RefreshLayout, oldState: RefreshState, newState: RefreshState) {
        // 只有前两个状态需要重置动画进度
        when (newState.ordinal) {
            // Matches by declaration order of RefreshState, so reordering that enum changes which
            // states rewind the animation.
            0, 1 -> {
                lottieAnimation.progress = 0f
            }
        }
    }

    override fun onMoving(isDragging: Boolean, percent: Float, offset: Int, height: Int, maxDragHeight: Int) {
        if (isDragging) {
            // percent passes 1 when the user pulls beyond the header height, and clamping holds
            // the animation on its last frame.
            lottieAnimation.progress = percent.coerceAtMost(1f)
        }
    }

    override fun onFinish(refreshLayout: RefreshLayout, success: Boolean): Int {
        lottieAnimation.cancelAnimation()
        lottieAnimation.setAnimation(R.raw.liked)
        lottieAnimation.progress = 0f
        return 300
    }

    override fun isSupportHorizontalDrag(): Boolean = false

    override fun onHorizontalDrag(percentX: Float, offsetX: Int, offsetMax: Int) {}

    override fun autoOpen(duration: Int, percent: Float, overDrag: Boolean): Boolean = false

    override fun onStartAnimator(refreshLayout: RefreshLayout, height: Int, maxDragHeight: Int) {}

    override fun onInitialized(kernel: RefreshKernel, height: Int, maxDragHeight: Int) {}

    override fun setPrimaryColors(vararg colors: Int) {}
}
