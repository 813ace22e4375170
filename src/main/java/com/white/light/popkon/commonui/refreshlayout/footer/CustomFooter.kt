/*
 * Footer for SmartRefreshLayout: a vertical LinearLayout holding a Lottie animation, a
 * no-more-data text and a clickable content area. The refresh layout drives it through the
 * RefreshFooter callbacks. Release and the Loading state start the animation, and onFinish stops
 * it. After a failed finish, onFinish swaps the animation for the content area, and a tap there
 * calls onRetryListener. setNoMoreData switches between the text and the animation. The noMoreData
 * field is set by a failed finish and cleared again by Loading, ReleaseToLoad, PullUpToLoad, None
 * and setNoMoreData.
 */
package com.white.light.popkon.commonui.refreshlayout.footer

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.annotation.NonNull
import com.airbnb.lottie.LottieAnimationView
import com.scwang.smart.refresh.layout.api.RefreshFooter
import com.scwang.smart.refresh.layout.api.RefreshKernel
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.scwang.smart.refresh.layout.constant.SpinnerStyle
import com.white.light.popkon.commonui.R
import app.log.Logger3
import utils.ViewVisibilityUtils

class CustomFooter @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), RefreshFooter {

    private val animationView: LottieAnimationView
    private val noMoreDataText: TextView
    private val contentLayout: LinearLayout

    /**
     * Read at click time, so a listener set after init still takes effect; when it is null, a tap
     * does nothing.
     */
    @JvmField var onRetryListener: (() -> Unit)? = null
    private var noMoreData = false

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        LayoutInflater.from(context).inflate(R.layout.custon_refresh_footer, this, true)
        animationView = findViewById(R.id.header_lottie)
        noMoreDataText = findViewById(R.id.no_more_data_text)
        contentLayout = findViewById(R.id.content_layout)
        contentLayout.setOnClickListener { onRetryListener?.invoke() }
    }

    @NonNull
    override fun getView(): View {
        return this
    }

    @NonNull
    override fun getSpinnerStyle(): SpinnerStyle {
        // Translate makes the footer move together with the content as it is pulled.
        return SpinnerStyle.Translate
    }

    override fun onInitialized(
        @NonNull kernel: RefreshKernel,
        height: Int,
        extendHeight: Int
    ) {

    }


    override fun onStartAnimator(
        @NonNull refreshLayout: RefreshLayout,
        height: Int,
        extendHeight: Int
    ) {

    }

    override fun autoOpen(duration: Int, dragRate: Float, animationOnly: Boolean): Boolean {
        return false
    }

    override fun onReleased(
        @NonNull refreshLayout: RefreshLayout,
        height: Int,
        extendHeight: Int
    ) {
        // Starts the animation on release; entering the Loading state calls playAnimation again.
        animationView.playAnimation()
    }

    override fun onHorizontalDrag(
        percentX: Float,
        offsetX: Int,
        offsetMax: Int
    ) {
    }

    override fun isSupportHorizontalDrag(): Boolean {
        return false
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
    }

    override fun onFinish(
        @NonNull refreshLayout: RefreshLayout,
        success: Boolean
    ): Int {
        Logger3.debug("CustomFooter", "tomlin---CustomFooter---onFinish")
        animationView.cancelAnimation()
        // Failure marks the footer; success clears the flag.
        noMoreData = !success
        // The text is always hidden after a finish. Success leaves the animation ready for the
        // next load, and failure shows the tappable content area as the retry prompt.
        ViewVisibilityUtils.hide(noMoreDataText)
        if (success) {
            ViewVisibilityUtils.hide(contentLayout)
            ViewVisibilityUtils.show(animationView)

        } else {
            ViewVisibilityUtils.show(contentLayout)
            ViewVisibilityUtils.hide(animationView)

        }

        // The library waits this many milliseconds before closing the footer, 300 ms here.
        return 300 // 动画结束
    }

    override fun onStateChanged(
        @NonNull refreshLayout: RefreshLayout,
        oldState: RefreshState,
        newState: RefreshState
    ) {
        Logger3.debug("CustomFooter", "tomlin---CustomFooter---$newState")
        // Any state not listed falls into else and changes nothing.
        when (newState) {


            RefreshState.Loading -> {
                noMoreData = false
                animationView.playAnimation()
            }


            RefreshState.LoadFinish -> {

            }

            RefreshState.PullUpToLoad -> {
                if (noMoreData) {
                    noMoreData = false
                }

            }

            RefreshState.ReleaseToLoad -> {
                noMoreData = false
            }

            RefreshState.None -> {
                noMoreData = false
                Logger3.debug("CustomFooter", "tomlin---CustomFooter---RefreshState.None")
            }

            else -> {}
        }
    }


    override fun onMoving(
        isDragging: Boolean,
        percent: Float,
        offset: Int,
        height: Int,
        footerHeight: Int
    ) {
    }

    override fun setNoMoreData(noMoreData: Boolean): Boolean {
        Logger3.debug("CustomFooter", "tomlin---CustomFooter---onsetNoMoreData")
        // The flag is cleared whatever the argument is; only the visible views depend on it.
        this.noMoreData = false
        if (noMoreData) {
            ViewVisibilityUtils.show(noMoreDataText)
            ViewVisibilityUtils.hide(animationView)
        } else {
            ViewVisibilityUtils.hide(noMoreDataText)
            ViewVisibilityUtils.show(animationView)
        }
        // Returning true reports that this footer shows the no-more-data state itself.
        return true
    }

    fun setOnRetryListener(listener: (() -> Unit)?) {
        // Replaces any earlier listener, and null removes it.
        onRetryListener = listener
    }


    override fun setPrimaryColors(@ColorInt vararg colors: Int) {

    }


    companion object
}
