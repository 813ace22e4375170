/*
 * A SwitchCompat whose thumb and track are shapes built in code, sized by thumbSize and colored by
 * the public color fields. The first init sets colors from resources; the second overrides them
 * from XML, takes thumbSize from an explicit layout_height and only then builds both drawables, so
 * the order of the two init blocks matters. Each color setter changes its field and rebuilds the
 * affected drawable, since built shapes keep the colors they were made with.
 */
package com.white.light.valvora.commonui.view

import com.white.light.valvora.R
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.graphics.drawable.StateListDrawable
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.SwitchCompat
import com.white.light.valvora.R.styleable as DraweeViewStyleables
import util.DensityUtil

/**
 * 自定义强调色 SwitchCompat
 *
 * 调用示例
 *
 * 1. XML 中使用（android:layout_height 决定滑块尺寸）
 * <com.white.light.valvora.commonui.view.ValvoraSwitch
 *     android:id="@+id/switch_accent"
 *     android:layout_width="wrap_content"
 *     android:layout_height="wrap_content"/>
 *
 * 2. 代码动态修改属性
 * val switch = findViewById<ValvoraSwitch>(R.id.switch_accent)
 * switch.setThumbColor(Color.GREEN)
 * switch.setTrackOnColor(Color.LTGRAY)
 *
 */
class ValvoraSwitch @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = R.attr.switchStyle
) : SwitchCompat(context, attrs, defStyleAttr) {

    // 可配置属性
    @JvmField var defaultThumbColor: Int
    @JvmField var trackColorAttr: Int
    @JvmField var trackOnColor: Int
    @JvmField var trackOffColor: Int
    @JvmField var thumbColor: Int
    /**
     * Thumb height in pixels; 32 unless layout_height is an explicit dimension.
     */
    @JvmField var thumbSize:Float=32f

    init {
        defaultThumbColor = context.getColor(R.color.thumbColor)
        trackColorAttr = context.getColor(R.color.thumbColor)
        trackOnColor = context.getColor(R.color.defaultTrackOnColor)
        trackOffColor = context.getColor(R.color.defaultTrackOffColor)
        thumbColor = defaultThumbColor
    }

    companion object {
        private const val THUMB_INSET_DP = 2               // 滑块内边距
    }

    init {
        // Zero drops the minimum width, so only the thumb and track sizes decide the switch width.
        switchMinWidth = 0

        // 1. 解析 XML 属性
        attrs?.let {
            context.obtainStyledAttributes(
                it, DraweeViewStyleables.ValvoraSwitch, defStyleAttr, 0
            ).apply {
                try {
                    // Index 0 sets both the default and the current thumb color; indices 1 to 3
                    // are the track attribute, off and on colors.
                    defaultThumbColor = getColor(0, defaultThumbColor)
                    thumbColor = defaultThumbColor
                    trackColorAttr = getColor(1, trackColorAttr)
                    trackOffColor = getColor(2, trackOffColor)
                    trackOnColor = getColor(3, trackOnColor)

                    val layoutHeightAttr = intArrayOf(android.R.attr.layout_height)
                    context.obtainStyledAttributes(attrs, layoutHeightAttr).apply {
                        try {
                            // Only an explicit dimension counts: layout_height="40dp" at density 2
                            // gives 80, while wrap_content and match_parent are not dimensions and
                            // leave 32.
                            val heightDimension = if (getType(0) == TypedValue.TYPE_DIMENSION) getDimension(0, Float.NaN) else Float.NaN

                            if (!heightDimension.isNaN()) {
                                thumbSize =  heightDimension
                            }
                        } finally {
                            // Each TypedArray is recycled in its own finally, even if a read
                            // throws.
                            recycle()
                        }
                    }

                } finally {
                    recycle()
                }
            }
        }

        // 2. 初始化 UI
        thumbDrawable = createThumbDrawable()
        trackDrawable = createTrackDrawable()
    }

    private fun createRoundedRect(color: Int): GradientDrawable {
        return GradientDrawable().apply {
            shape = GradientDrawable.RECTANGLE
            // A radius of thumbSize is at least half the height, so both ends come out fully
            // round; with thumbSize 80 the track is 160 by 80.
            cornerRadius = thumbSize.toFloat()
            setColor(color)

            val w = 2 * thumbSize
            val h = thumbSize

            setSize(w.toInt(), h.toInt())

        }
    }

    private fun createThumbDrawable(): Drawable {

        // 滑块透明底层
        val thumbBase: Drawable = ColorDrawable(Color.TRANSPARENT)

        // 圆形滑块（带内边距）
        val circleDrawable = GradientDrawable().apply {
            shape = GradientDrawable.OVAL
            setColor(thumbColor)
            // The circle is thumbSize less dp2px(3) wide and thumbSize less dp2px(4) tall.
            val inset = THUMB_INSET_DP * 2
            setSize(
                thumbSize.toInt() - DensityUtil.dp2px(inset - 1),
                thumbSize.toInt() - DensityUtil.dp2px(inset)
            )
        }

        // From API 26 the circle sits on a transparent layer inset by dp2px(2) on every side; on
        // older versions the bare circle is the thumb, with no margin.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            LayerDrawable(arrayOf(thumbBase, circleDrawable)).apply {
                setLayerInset(
                    1,
                    DensityUtil.dp2px(THUMB_INSET_DP),
                    DensityUtil.dp2px(THUMB_INSET_DP),
                    DensityUtil.dp2px(THUMB_INSET_DP),
                    DensityUtil.dp2px(THUMB_INSET_DP)
                )
            }
        } else {
            circleDrawable
        }
    }

    private fun createTrackDrawable(): StateListDrawable {
        val checkedTrackDrawable = createRoundedRect(trackOnColor)
        val uncheckedTrackDrawable = createRoundedRect(trackOffColor)

        return StateListDrawable().apply {
            addState(intArrayOf(android.R.attr.state_checked), checkedTrackDrawable)
            // StateListDrawable picks the first matching entry and an empty state set matches
            // every state, so the unchecked shape must stay after the checked one.
            addState(intArrayOf(), uncheckedTrackDrawable)
        }
    }


    /**
     * 动态修改开关颜色
     */
    fun setSwitchColors(
        thumbColor: Int? = null,
        trackOnColor: Int? = null,
        trackOffColor: Int? = null
    ) {
        // A null argument keeps the current color; both drawables are rebuilt even when every
        // argument is null.
        thumbColor?.let { this.thumbColor = it }
        trackOnColor?.let { this.trackOnColor = it }
        trackOffColor?.let { this.trackOffColor = it }
        thumbDrawable = createThumbDrawable()
        trackDrawable = createTrackDrawable()
    }

    /**
     * 只改thumb颜色
     */
    fun setThumbColor(color: Int) {

        this.thumbColor = color
        // Only the thumb is rebuilt; the track keeps its shapes.
        thumbDrawable = createThumbDrawable()
    }

    /**
     * 只改checked为false时显示的track颜色
     */
    fun setTrackOffColor(color: Int) {

        this.trackOffColor = color
        trackDrawable = createTrackDrawable()
    }

    /**
     * 只改checked为true时显示的track颜色
     */
    fun setTrackOnColor(color: Int) {

        this.trackOnColor = color
        trackDrawable = createTrackDrawable()
    }
}
