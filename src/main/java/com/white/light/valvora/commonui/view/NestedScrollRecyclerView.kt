/*
 * Keeps a parent such as a NestedScrollView from taking a vertical drag while this list can still
 * scroll. The handler runs before normal dispatch and only toggles the parent's interception:
 * blocked on down, decided on each move once a vertical drag passes the touch slop, and released
 * on up or cancel.
 */
package com.white.light.valvora.commonui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import kotlin.math.abs
import listener.SmartBannerItemTouchListener

/**
 * 嵌套在 NestedScrollView 内避免滚动冲突的 RecyclerView
 */
class NestedScrollRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RecyclerView(context, attrs, defStyleAttr) {

    private val touchSlop: Int = ViewConfiguration.get(context).scaledTouchSlop
    private var lastX = 0f
    private var lastY = 0f
    private var activePointerId = MotionEvent.INVALID_POINTER_ID
    private var dragging = false

    init {
        addOnItemTouchListener(SmartBannerItemTouchListener(this))
    }

    /**
     * 手指上滑且列表已到达底部边缘时，是否仍禁止父布局拦截（继续消费事件）。
     * 默认 true。
     */
    var keepConsumeUpwardsAtEdge: Boolean = true

    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        handleTouchEvent(ev)
        return super.dispatchTouchEvent(ev)
    }

    private fun handleTouchEvent(ev: MotionEvent) {
        when (ev.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                activePointerId = ev.getPointerId(0)
                lastX = ev.x
                lastY = ev.y
                dragging = false
                // Blocks at once so the parent cannot take the gesture before its direction is
                // known.
                parent?.requestDisallowInterceptTouchEvent(true)
            }
            MotionEvent.ACTION_MOVE -> {
                val idx = ev.findPointerIndex(activePointerId)
                if (idx < 0) return
                val x = ev.getX(idx)
                val y = ev.getY(idx)
                // lastX and lastY change only on down and pointer-up, so dx and dy are totals from
                // that origin; with a slop of 8, dy of -12 and dx of 5 start a drag.
                val dx = x - lastX
                val dy = y - lastY
                if (!dragging) {
                    if (abs(dy) > touchSlop && abs(dy) > abs(dx)) {
                        dragging = true
                    } else {
                        // Until a drag starts the parent stays blocked from down; this repeats the
                        // block while the list can scroll either way.
                        if (canScrollVertically(1) || canScrollVertically(-1)) {
                            parent?.requestDisallowInterceptTouchEvent(true)
                        }
                        return
                    }
                }
                if (dragging) {
                    // A finger moving up (dy < 0) scrolls toward the end, direction 1. At the top
                    // with the finger moving down, direction -1 cannot scroll, so the parent may
                    // intercept; at the bottom moving up, keepConsumeUpwardsAtEdge still blocks
                    // it.
                    val direction = if (dy < 0) 1 else -1
                    val canConsume = canScrollVertically(direction)
                    val shouldConsume = canConsume || (direction == 1 && keepConsumeUpwardsAtEdge)
                    parent?.requestDisallowInterceptTouchEvent(shouldConsume)
                }
            }
            MotionEvent.ACTION_POINTER_UP -> {
                val removed = ev.getActionIndex()
                if (ev.getPointerId(removed) == activePointerId) {
                    // If pointer 0 lifts, index 1 takes over, otherwise index 0; the slop check
                    // then starts again from the new pointer's position.
                    val newIndex = if (removed == 0) 1 else 0
                    activePointerId = ev.getPointerId(newIndex)
                    lastX = ev.getX(newIndex)
                    lastY = ev.getY(newIndex)
                    dragging = false
                }
            }
            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                dragging = false
                activePointerId = MotionEvent.INVALID_POINTER_ID
                parent?.requestDisallowInterceptTouchEvent(false)
            }
        }
    }

}
