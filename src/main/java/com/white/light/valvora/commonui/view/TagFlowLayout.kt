/*
 * Places children left to right and wraps them into rows, with horizontalSpacing between
 * neighbours in a row and verticalSpacing between rows. onMeasure and onLayout walk the children
 * in the same order with the same wrap rule, so the rows counted while measuring match where
 * onLayout places the children. Both passes skip GONE children. In singleLine mode, both passes
 * stop at the first child that would need a new row. Children must carry MarginLayoutParams, and
 * the layout-params overrides ensure this so the casts in both passes hold.
 */
package com.white.light.valvora.commonui.view

import com.white.light.valvora.R.styleable as DraweeViewStyleables

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

import kotlin.math.max

class TagFlowLayout
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : ViewGroup(context, attrs, defStyleAttr) {

    private var horizontalSpacing: Int = 0
    var singleLine: Boolean = false
        set(value) {
            if (field != value) {
                field = value
                requestLayout()
            }
        }
    private var verticalSpacing: Int = 0

    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, DraweeViewStyleables.TagFlowLayout, 0, 0)
            singleLine = typedArray.getBoolean(1, false)
            setHorizontalSpacing(typedArray.getDimensionPixelSize(0, 0))
            setVerticalSpacing(typedArray.getDimensionPixelSize(2, 0))
            typedArray.recycle()
        }
    }

    override fun checkLayoutParams(layoutParams: LayoutParams?): Boolean {
        return layoutParams is MarginLayoutParams
    }

    override fun generateDefaultLayoutParams(): LayoutParams {
        // -2 is WRAP_CONTENT for both width and height.
        return MarginLayoutParams(-2, -2)
    }

    override fun generateLayoutParams(attrs: AttributeSet): LayoutParams {
        return MarginLayoutParams(context, attrs)
    }

    override fun generateLayoutParams(layoutParams: LayoutParams): LayoutParams {
        return MarginLayoutParams(layoutParams)
    }

    fun getHorizontalSpacing() = horizontalSpacing

    fun getVerticalSpacing() = verticalSpacing

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val paddingLeft = paddingLeft
        var topOffset = paddingTop
        val width = (width - paddingLeft) - paddingRight
        val childCount = childCount
        var lineCount = 0
        var lineHeight = 0
        var leftOffset = paddingLeft
        for (i in 0 until childCount) {
            val child = getChildAt(i)
            if (child.visibility != View.GONE) {
                val layoutParams = child.layoutParams as MarginLayoutParams
                val childWidth = child.measuredWidth + layoutParams.leftMargin + layoutParams.rightMargin
                val childHeight = child.measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin
                // A child that starts a row stays on it even if it is wider than the space, so
                // each row holds at least one child. leftOffset already includes the trailing
                // spacing. Example with no padding, width 300, spacing 10 and children 120, 120
                // and 80: the offsets go 0, 130, 260, and 260 + 80 > 300 sends the third child to
                // a new row.
                if (leftOffset != paddingLeft && leftOffset + childWidth > paddingLeft + width) {
                    if (singleLine) {
                        // Returns without laying out the remaining children in this pass.
                        return
                    }
                    topOffset += lineHeight + verticalSpacing
                    leftOffset = paddingLeft
                    lineCount++
                    lineHeight = 0
                }
                // childRight includes both margins, and the right margin is taken off again for
                // the child's frame.
                val childRight = childWidth + leftOffset
                child.layout(
                    leftOffset + layoutParams.leftMargin,
                    topOffset + layoutParams.topMargin,
                    childRight - layoutParams.rightMargin,
                    topOffset + layoutParams.topMargin + child.measuredHeight
                )
                leftOffset = childRight + horizontalSpacing
                lineHeight = max(lineHeight, childHeight)
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val widthSize = MeasureSpec.getSize(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        val heightSize = MeasureSpec.getSize(heightMeasureSpec)

        val paddingLeft = paddingLeft
        val paddingRight = paddingRight
        val paddingTop = paddingTop
        val paddingBottom = paddingBottom

        val widthUsed = widthSize - paddingLeft - paddingRight
        var heightUsed = paddingTop + paddingBottom

        val childCount = childCount
        if (childCount == 0) {
            // With no children, the view takes only its padding, fitted to the specs.
            setMeasuredDimension(resolveSize(paddingLeft + paddingRight, widthMeasureSpec), resolveSize(heightUsed, heightMeasureSpec))
            return
        }

        var lineWidthUsed = 0
        var lineHeight = 0
        var lineCount = 0
        var row = 0

        while (row < childCount) {
            val child = getChildAt(row)
            if (child.visibility != GONE) {
                val layoutParams = child.layoutParams as MarginLayoutParams
                // Each child may take up to the parent's full size minus padding and its margins.
                // Its height is not limited by the rows already used.
                child.measure(
                    getChildMeasureSpec(widthMeasureSpec, paddingLeft + paddingRight + layoutParams.leftMargin + layoutParams.rightMargin, layoutParams.width),
                    getChildMeasureSpec(heightMeasureSpec, paddingTop + paddingBottom + layoutParams.topMargin + layoutParams.bottomMargin, layoutParams.height)
                )
                val childWidthSize = child.measuredWidth + layoutParams.leftMargin + layoutParams.rightMargin
                val childHeightSize = child.measuredHeight + layoutParams.topMargin + layoutParams.bottomMargin
                // Same example as onLayout: lineWidthUsed goes to 120, then 120 + 10 + 120 = 250,
                // and 250 + 10 + 80 = 340 exceeds 300, so a new row starts.
                if (lineWidthUsed != 0 && lineWidthUsed + horizontalSpacing + childWidthSize > widthUsed) {
                    if (singleLine) {
                        // Children after this one are neither measured nor counted in this pass.
                        break
                    }
                    heightUsed += lineHeight + verticalSpacing
                    lineHeight = 0
                    lineCount++
                    lineWidthUsed = 0
                }
                lineWidthUsed += childWidthSize + if (lineWidthUsed != 0) horizontalSpacing else 0
                lineHeight = max(lineHeight, childHeightSize)
            }
            row++
        }
        // Adds the last row, which is still open when the loop ends. A row of only zero-height
        // children adds nothing.
        if (lineHeight > 0) {
            heightUsed += lineHeight
        }
        // Under EXACTLY and AT_MOST, the reported width is the spec size, not the width of the
        // widest row.
        setMeasuredDimension(resolveSize(widthSize, widthMeasureSpec), resolveSize(heightUsed, heightMeasureSpec))
    }

    // Both spacing setters request layout, because spacing changes where rows wrap and so the
    // measured height.
    fun setHorizontalSpacing(value: Int) {
        if (horizontalSpacing != value) {
            horizontalSpacing = value
            requestLayout()
        }
    }

    fun setVerticalSpacing(value: Int) {
        if (verticalSpacing != value) {
            verticalSpacing = value
            requestLayout()
        }
    }

}
