/*
 * Reports each plain ACTION_UP that passes through this layout to one optional listener before
 * normal dispatch, without consuming or changing the event.
 */
package com.alivc.player.playerkits.shortvideolist.component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import androidx.constraintlayout.widget.ConstraintLayout

class TouchMonitoringLayout : ConstraintLayout {
    interface OnTouchEventListener{
        fun onTouchEvent(ev: MotionEvent?)
    }
    private var mListener :OnTouchEventListener? = null

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    override fun dispatchTouchEvent(event: MotionEvent?): Boolean {
        // Compares the full action, not actionMasked, so ACTION_POINTER_UP is not reported; the
        // listener runs before any child sees the event.
        if (event?.action == MotionEvent.ACTION_UP) {
            mListener?.onTouchEvent(event)
        }
        return super.dispatchTouchEvent(event)
    }

    /**
     * Replaces any previous listener; passing null stops reporting.
     */
    fun setOnTouchEventListener(listener: OnTouchEventListener?){
        mListener = listener
    }
}
