/*
 * Base activity for search screens. On each touch-down while the soft keyboard looks open, it
 * hides the keyboard and clears focus if the touch lands outside the focused EditText.
 */
package com.white.light.valvora.search.base

import android.content.Context
import android.graphics.Rect
import android.view.MotionEvent
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import com.white.light.valvora.skeleton.BasicActivity

open class SearchBaseActivity : BasicActivity(){

    /**
     * 是否需要在点击非输入框区域时自动清除焦点并隐藏键盘
     * 默认开启
     */
    @JvmField
    val clearFocusOnOutsideTouch: Boolean = true

    final override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        if (ev.action == MotionEvent.ACTION_DOWN && clearFocusOnOutsideTouch) {
            // The keyboard counts as open when the space below the visible frame exceeds 15% of
            // the decor height. Height 2400 with bottom 1500 leaves 900 > 360, so it is open; a
            // 120 px navigation bar leaves 120 < 360, so it is closed.
            val imm = window.decorView.let {
                val rect = Rect()
                it.getWindowVisibleDisplayFrame(rect)
                val screenHeight = it.height
                val softInputHeight = screenHeight - rect.bottom
                softInputHeight > screenHeight * 0.15
            }
            if (imm) {
                currentFocus.also { cf ->
                    if (cf is EditText) {
                        val loc = IntArray(2)
                        cf.getLocationOnScreen(loc)
                        val rawX = ev.rawX.toInt()
                        val rawY = ev.rawY.toInt()
                        // Both points are in screen coordinates, and the edges count as inside.
                        val inX = rawX >= loc[0] && rawX <= loc[0] + cf.width
                        val inY = rawY >= loc[1] && rawY <= loc[1] + cf.height
                        if (!(inX && inY)) {
                            (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                                .hideSoftInputFromWindow(cf.windowToken, 0)
                            cf.clearFocus()
                        }
                    }
                }
            }
        }
        // The event is always passed on, so the touched view still gets it.
        return super.dispatchTouchEvent(ev)
    }
}
