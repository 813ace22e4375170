/*
 * Decides, during the intercept phase, whether the parent may take vertical gestures. If the
 * content can scroll either way, it claims the gesture on down. During a move, it hands the
 * gesture back once the finger pulls past an edge: down while at the top, or up while at the
 * bottom. It also releases the gesture on up or cancel. If the content cannot scroll at all, the
 * parent is always allowed to intercept, and this view never does.
 */
package com.alivc.player.playerkits.shortvideolist.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.core.widget.NestedScrollView

class NestScrollView : NestedScrollView {
    private var downY = 0f

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        // Checked again on every call, so a change in content size between events switches
        // behavior at once.
        if(canScrollVertically(1) || canScrollVertically(-1)){
            when (e.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    downY = e.y
                    // 一上来就先不要让父布局抢
                    parent.requestDisallowInterceptTouchEvent(true)
                }

                MotionEvent.ACTION_MOVE -> {
                    // Measured from the down position, so a positive dy means the finger moved
                    // down. At the top, a 30 px downward move gives dy = 30 with canUp false, and
                    // the parent may take over.
                    val dy = e.y - downY

                    val scrollUpY = -1
                    val scrollDownY = 1

                    val canUp = canScrollVertically(scrollUpY)
                    val canDown = canScrollVertically(scrollDownY)

                    when {
                        dy > 0 && !canUp -> {
                            // 已经在顶部，把后续竖向手势还给父
                            parent.requestDisallowInterceptTouchEvent(false)
                        }
                        dy < 0 && !canDown -> {
                            // 已经在底部，把后续竖向手势还给父
                            parent.requestDisallowInterceptTouchEvent(false)
                        }
                        else -> {
                            // 自身还能滚动，继续由自己处理
                            parent.requestDisallowInterceptTouchEvent(true)
                        }
                    }
                }

                MotionEvent.ACTION_CANCEL, MotionEvent.ACTION_UP -> {
                    // 收手时把控制权还给父，确保父还是能拿到后续事件
                    parent.requestDisallowInterceptTouchEvent(false)
                }
            }
        }else{
            // The content fits entirely, so the parent may take every gesture.
            parent.requestDisallowInterceptTouchEvent(false)
            return false
        }

        return super.onInterceptTouchEvent(e)
    }
}
