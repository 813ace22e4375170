package com.white.light.popkon.commonui.swipebacklayout

import android.app.Activity
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.customview.widget.ViewDragHelper

/**
 * Swipe-back for a page: wraps the activity's content; dragging it from the left edge (direction
 * mode [FROM_LEFT]) past half its width, or flinging it, slides the page out and reports the
 * swipe as finished; a shorter drag springs back. Can be switched off.
 */
class SwipeBackLayout(context: Context) : FrameLayout(context) {

    interface SwipeBackListener {
        fun onViewPositionChanged(view: View, swipeBackFraction: Float, swipeBackFactor: Float)
        fun onViewSwipeFinished(view: View?, isEnd: Boolean)
    }

    companion object {
        const val FROM_LEFT = 1
        private const val SWIPE_BACK_FACTOR = 0.5f
    }

    private var directionMode = FROM_LEFT
    private var maskAlpha = 125
    private var swipeEnabled = true
    private var listener: SwipeBackListener? = null
    private var content: View? = null
    private var fraction = 0f

    private val dragHelper: ViewDragHelper = ViewDragHelper.create(this, 1f, object : ViewDragHelper.Callback() {
        override fun tryCaptureView(child: View, pointerId: Int): Boolean = swipeEnabled && child === content

        override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int =
            if (directionMode == FROM_LEFT) left.coerceIn(0, width) else 0

        override fun getViewHorizontalDragRange(child: View): Int = width

        override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
            fraction = if (width > 0) left.toFloat() / width else 0f
            listener?.onViewPositionChanged(changedView, fraction, SWIPE_BACK_FACTOR)
            invalidate()
        }

        override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
            val finish = fraction >= SWIPE_BACK_FACTOR || xvel > dragHelper.minVelocity * 8
            dragHelper.settleCapturedViewAt(if (finish) width else 0, 0)
            invalidate()
        }

        override fun onViewDragStateChanged(state: Int) {
            if (state == ViewDragHelper.STATE_IDLE && fraction > 0f) {
                listener?.onViewSwipeFinished(content, fraction >= 1f)
            }
        }
    }).apply { setEdgeTrackingEnabled(ViewDragHelper.EDGE_LEFT) }

    fun setDirectionMode(mode: Int) {
        directionMode = mode
    }

    fun setMaskAlpha(alpha: Int) {
        maskAlpha = alpha.coerceIn(0, 255)
    }

    fun setSwipeBackListener(listener: SwipeBackListener?) {
        this.listener = listener
    }

    fun setSwipeEnable(enabled: Boolean) {
        swipeEnabled = enabled
    }

    fun swipeEnable(): Boolean = swipeEnabled

    /** Moves the activity's content into this layout, which takes its place in the window. */
    fun attachToActivity(activity: Activity) {
        val decor = activity.window.decorView as ViewGroup
        val decorChild = decor.getChildAt(0) ?: return
        decor.removeView(decorChild)
        addView(decorChild, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        content = decorChild
        decor.addView(this, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean =
        swipeEnabled && dragHelper.shouldInterceptTouchEvent(ev)

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (!swipeEnabled) return super.onTouchEvent(event)
        dragHelper.processTouchEvent(event)
        return true
    }

    override fun computeScroll() {
        if (dragHelper.continueSettling(true)) postInvalidateOnAnimation()
    }

    override fun dispatchDraw(canvas: Canvas) {
        if (maskAlpha > 0 && fraction > 0f) {
            canvas.drawColor(Color.argb((maskAlpha * (1 - fraction)).toInt(), 0, 0, 0))
        }
        super.dispatchDraw(canvas)
    }
}
