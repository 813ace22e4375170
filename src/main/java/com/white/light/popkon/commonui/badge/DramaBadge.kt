/*
 * Shows a small text badge whose look is chosen by an integer type. Types 1, 2 and 3 each set
 * their own text, text color, background and optional leading icon, and any other value, null
 * included, hides the view. All styling runs in the badgeType setter, so every assignment first
 * resets gravity, text appearance, padding, font padding and visibility and then applies one case.
 * When the view is inflated from XML, the init block applies the badge_type attribute.
 */
package com.white.light.popkon.commonui.badge

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import com.white.light.popkon.commonui.R
import util.DensityUtil

class DramaBadge @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * Setting the same value again repeats the whole styling pass.
     */
    var badgeType: Int? = null
        set(value) {
            field = value
            gravity = Gravity.CENTER_VERTICAL
            setTextAppearance(R.style.TextAppearance_VideoCover3BottomButton2)
            // Horizontal padding is dp(2*2), so dp(4) on each side, with no vertical padding.
            setPadding(DensityUtil.dp(2 *2), 0, DensityUtil.dp(2*2), 0)
            setIncludeFontPadding(false)
            // Made visible before the branch so that only the else case can leave it GONE.
            setVisibility(VISIBLE)
            when (value) {
                2 -> {
                    text = "Hot"
                    setTextColor(context.getColor(R.color.background_color2))
                    background = context.getDrawable(R.drawable.drama_bottom_hots_bg)
                    // Clears a leading icon that type 3 may have set earlier, because one view can
                    // switch between types.
                    setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
                    compoundDrawablePadding =  DensityUtil.dp(0)
                }
                1 -> {
                    text = "New"
                    setTextColor(context.getColor(R.color.background_color2))
                    background = context.getDrawable(R.drawable.drama_bottom_new_bg1)
                    setCompoundDrawablesWithIntrinsicBounds(0,0,0,0)
                    compoundDrawablePadding =  DensityUtil.dp(0)
                }
                3 -> {
                    text = "Exclusive"
                    setTextColor(0xFF331601.toInt())
                    setCompoundDrawablesWithIntrinsicBounds(R.drawable.discover_badge_ic, 0, 0, 0)
                    compoundDrawablePadding =  DensityUtil.dp(2)
                    background =  context.getDrawable(R.drawable.drama_bottom_exclusive_bg5)
                }
               else ->{
                   // Unknown types hide the view; a later valid type makes it visible again.
                   setVisibility(GONE)
               }
            }

        }

    init {
        // Runs only with XML attributes; a view built in code keeps badgeType null and gets no
        // styling until the property is assigned.
        attrs?.let {
            val arr = this.context.obtainStyledAttributes(it, R.styleable.DramaBadge, 0, 0)
            // A missing attribute reads as 0, which falls into the hiding branch.
            badgeType = arr.getInt(R.styleable.DramaBadge_badge_type, 0)
            arr.recycle()
        }
    }
}
