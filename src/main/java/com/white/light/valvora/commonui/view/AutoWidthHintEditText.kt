/*
 * Single-line EditText that shortens its hint with a trailing "..." so it fits the width left
 * after padding. The measuring paint and the padding total are built lazily on first use.
 * Truncation runs after a layout that changed bounds, from refreshHintByWidth, or from
 * setHintWithAutoWidth once the view has a width. The shortened text replaces the hint, so later
 * passes start from it rather than from the full text.
 */
package com.white.light.valvora.commonui.view

import app.widgets.EditTextWidthComputer
import D7.HintPaintSupplier
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import com.white.light.valvora.R
import va.LazyFactory

class AutoWidthHintEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private val hintPaintLazy = LazyFactory.create(HintPaintSupplier(this, 0))
    private val hintPaint by hintPaintLazy

    private val paddingTotalLazy = LazyFactory.create(EditTextWidthComputer(this, context))
    private val paddingTotal by paddingTotalLazy

    init {
        // 强制设置单行显示
        this.maxLines = 1
        this.ellipsize = TextUtils.TruncateAt.END
    }

    override fun onLayout(
        changed: Boolean, left: Int, top: Int, right: Int, bottom: Int
    ) {
        super.onLayout(changed, left, top, right, bottom)
        // 布局完成后按当前宽度截断提示文字
        if (changed && width > DEFAULT_FLAG) {
            val originalHint = hint
            val finalTruncatedHint = ellipsizeToWidth(originalHint)
            if (finalTruncatedHint != originalHint) {
                this.hint = finalTruncatedHint
            }
        }
    }

    /**
     * 按当前宽度重新截断占位提示文字
     */
    fun refreshHintByWidth() {
        hint = ellipsizeToWidth(hint)
    }

    /**
     * 设置提示文字，已有宽度时按宽度截断
     */
    fun setHintWithAutoWidth(text: CharSequence?) {
        hint = text
        // Before the first layout the width is 0, so the full hint stays and onLayout shortens it
        // later.
        if (width > DEFAULT_FLAG) {
            hint = ellipsizeToWidth(text)
        }
    }

    /**
     * 核心截断逻辑：利用二分查找法快速确定当前宽度能容纳的最大字符数，并附加省略号
     */
    private fun ellipsizeToWidth(text: CharSequence?): CharSequence? {
        // Null text, empty text and a view not yet measured come back unchanged.
        if (text.isNullOrEmpty() || width <= DEFAULT_FLAG) return text

        // 可用宽度为控件宽度减去内边距总和
        val availableWidth = width - paddingTotal
        if (availableWidth <= DEFAULT_FLAG) return text

        val textString = text.toString()
        val paint = hintPaint

        // 如果完整文本宽度未超出可用空间，直接返回原文
        if (paint.measureText(textString) <= availableWidth) {
            return text
        }

        // 测量最大可以容纳的字符数（二分查找）
        fun findFittingLength(maxAllowedWidth: Float): Int {
            // Binary search for the longest prefix whose measured width fits, assuming prefix
            // width grows with length; ans keeps the best length found so far.
            var low = 0
            var high = textString.length
            var ans = 0
            while (low <= high) {
                val mid = (low + high) / 2
                val subText = textString.take(mid)
                if (paint.measureText(subText) <= maxAllowedWidth) {
                    ans = mid
                    low = mid + 1
                } else {
                    high = mid - 1
                }
            }
            return ans
        }

        // 预留省略号位置的宽度后再次匹配
        val ellipsis = "..."
        val ellipsisWidth = paint.measureText(ellipsis)

        val fitLength = findFittingLength(availableWidth.toFloat())
        val ellipsizeLength = if (fitLength > DEFAULT_FLAG) {
            // Example: with 15 characters of 10 px each, 100 px available and "..." 30 px wide,
            // the first search gives 10 and the second gives 7. The result is 7 characters plus
            // "...", exactly 100 px.
            findFittingLength(availableWidth - ellipsisWidth)
        } else 0

        return if (ellipsizeLength > DEFAULT_FLAG) {
            "${textString.take(ellipsizeLength)}$ellipsis"
        } else {
            // When even "..." does not fit, the second search gets a negative limit and returns 0,
            // so only the ellipsis is shown.
            ellipsis
        }
    }

    companion object {
        const val DEFAULT_FLAG: Int = 0
        @JvmField val initMarker: Int = 0
    }
}
