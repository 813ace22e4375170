/*
 * RecyclerView whose touch handling can be turned off at runtime. With userTouchEnabled false it
 * intercepts and consumes every gesture, so neither it nor its children react. With
 * userScrollEnabled false it neither intercepts nor scrolls, so children still receive touches.
 * onDispatchUpOrCancel sees each finger-up or cancel before normal dispatch.
 */
package com.alivc.player.playerkits.shortvideolist.widget

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.recyclerview.widget.RecyclerView

class AUIShortVideoRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RecyclerView(context, attrs, defStyleAttr) {

    var userTouchEnabled: Boolean = true
    var userScrollEnabled: Boolean = true
    var onDispatchUpOrCancel: ((MotionEvent) -> Unit)? = null


    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {

        when (ev.actionMasked) {
            // Runs before super, so the callback fires even when the flags below block the
            // gesture.
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                onDispatchUpOrCancel?.invoke(ev)
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onInterceptTouchEvent(e: MotionEvent): Boolean {
        if (!userTouchEnabled) return true  // 禁止事件继续向下分发
        if (!userScrollEnabled) return false  // 禁止拦截
        return super.onInterceptTouchEvent(e)
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        if (!userTouchEnabled) return true  // 消费事件禁止滑动
        if (!userScrollEnabled) return false  // 禁止滑动
        return super.onTouchEvent(e)
    }
}
