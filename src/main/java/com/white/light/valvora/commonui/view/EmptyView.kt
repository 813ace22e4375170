/*
 * Empty-state view that stacks an icon, a text and an action button from its inflated layout. Its
 * XML attributes are read once in init, and after that the setters update both the stored fields
 * and the child views. setIconVisible and setTextVisible rerun updateTextTopMargin, which gives
 * the text its top spacing only while the icon and text are both visible.
 */
package com.white.light.valvora.commonui.view

import com.white.light.valvora.R.styleable as DraweeViewStyleables
import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.white.light.valvora.R

class EmptyView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : LinearLayout(context, attrs, defStyle) {

    private val iconView: ImageView
    private val textView: TextView
    private val actionButton: Button

    // 动态属性
    var iconWidth = dpToPx(40)
        private set
    /**
     * Both sizes start at 40 dp, converted with the density at construction. Callers can read
     * them, but only the setters here change them, and each setter follows up with applyIconSize.
     */
    var iconHeight = dpToPx(40)
        private set

    /**
     * Holds pixels after an XML value is read, but the sp value passed to setTextSize after that,
     * so getTextSize returns whichever unit was set last.
     */
    private var textSize: Float = 12f

    private var textColor: Int = Color.BLACK

    // 图标颜色属性
    private var iconTint: Int? = null

    private var spacing: Int = dpToPx(10)

    // 文本最大宽度属性
    private var textMaxWidth: Int = 0  // 0表示不限制

    // 文本最大行数属性
    private var textMaxLines: Int = 0 // 0表示不限制

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER
        LayoutInflater.from(context).inflate(R.layout.view_empty_content, this, true)

        iconView = findViewById(R.id.iv_icon)
        textView = findViewById(R.id.tv_text)
        actionButton = findViewById(R.id.btn_action)

        // 初始化文本顶部外边距
        updateTextTopMargin()

        // The margin update just above runs first, so it matches the visibility the layout gives
        // the children even when attrs is null.
        attrs?.let {
            val typedArray = context.obtainStyledAttributes(
                it, DraweeViewStyleables.EmptyView, 0, 0
            )

            // 图标
            val iconRes = typedArray.getResourceId(1, 0)
            // A resource id of 0 means no icon was given; setting one also makes the icon visible.
            if (iconRes != 0) {
                setIconResource(iconRes)
            }

            // 尺寸
            iconWidth = typedArray.getDimensionPixelSize(4, iconWidth)
            iconHeight = typedArray.getDimensionPixelSize(0, iconHeight)
            // Any dimension missing from the XML keeps the 40 dp default, which replaces the size
            // the layout gave the icon.
            applyIconSize()

            // 文本
            typedArray.getString(7)
                ?.let { text -> setText(text) }

            // The fallback is 12 taken as a pixel count. The size reaches the TextView only when
            // the attribute exists; otherwise the layout's own size stays while the field reads
            // 12.
            textSize = typedArray.getDimensionPixelSize(
                10,
                textSize.toInt()
            ).toFloat()
            if (typedArray.hasValue(10)) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize)
            }

            textColor = typedArray.getColor(6, textColor)
            textView.setTextColor(textColor)

            // 图标颜色
            val tintColor = typedArray.getColor(2, Color.WHITE)
            // Because white stands for no tint, an XML tint of pure white cannot be applied,
            // though setIconTint(Color.WHITE) still can.
            iconTint =
                if (tintColor != Color.WHITE) tintColor else null // 白色为默认值，不应用tint
            applyIconTint()

            // 间距
            spacing = typedArray.getDimensionPixelSize(5, spacing)
            // Rerun because spacing just changed; both visibility calls below rerun it again.
            updateTextTopMargin()

            // 可见性
            setIconVisible(typedArray.getBoolean(3, true))

            setTextVisible(typedArray.getBoolean(11, true))

            // 文本最大宽度
            textMaxWidth = typedArray.getDimensionPixelSize(9, 0)
            // Zero, the default, leaves the TextView's own max width in place.
            if (textMaxWidth > 0) {
                textView.maxWidth = textMaxWidth
            }

            // 文本最大行数
            textMaxLines = typedArray.getInt(8, 0)
            if (textMaxLines > 0) {
                textView.maxLines = textMaxLines
            }

            // Returns the TypedArray to the framework, so it must not be read after this.
            typedArray.recycle()
        }
    }

    // region 公共方法

    /**
     * 设置图标尺寸（dp单位）
     */
    fun setIconSizeInDp(widthDp: Int, heightDp: Int) {
        iconWidth = dpToPx(widthDp)
        iconHeight = dpToPx(heightDp)
        applyIconSize()
    }

    /**
     * 设置图标尺寸（像素单位）
     */
    fun setIconSize(widthPx: Int, heightPx: Int) {
        iconWidth = widthPx
        iconHeight = heightPx
        applyIconSize()
    }

    /**
     * 获取文本字号
     */
    fun getTextSize(): Float = textSize

    /**
     * 设置文本字号
     */
    fun setTextSize(size: Float) {
        textSize = size
        // The TextView's textSize setter treats the value as sp.
        textView.textSize = textSize
    }

    /**
     * 设置文本字号（sp单位）
     */
    fun setTextSizeInSp(size: Float) {
        // Same as setTextSize, because that setter already works in sp.
        setTextSize(size)
    }

    /**
     * 获取文本颜色
     */
    fun getTextColor(): Int = textColor

    /**
     * 设置文本颜色
     */
    fun setTextColor(color: Int) {
        textColor = color
        textView.setTextColor(color)
    }

    /**
     * 获取间距
     */
    fun getSpacing(): Int = spacing

    /**
     * 设置间距（像素单位）
     */
    fun setSpacing(value: Int) {
        spacing = value
        updateTextTopMargin()
    }

    /**
     * 设置间距（dp单位）
     */
    fun setSpacingInDp(dp: Int) {
        setSpacing(dpToPx(dp))
    }

    /**
     * 显示整个视图
     */
    fun showAll() {
        setIconVisible(true)
        setTextVisible(true)
        visibility = VISIBLE
    }

    /**
     * 隐藏整个视图
     */
    fun hideAll() {
        setIconVisible(false)
        setTextVisible(false)
        // The root view's visibility changes as well, and GONE removes the whole view from its
        // parent's layout.
        visibility = GONE
    }

    /**
     * 显示图标
     */
    fun showIcon() {
        setIconVisible(true)
    }

    /**
     * 隐藏图标
     */
    fun hideIcon() {
        setIconVisible(false)
    }

    /**
     * 显示文本
     */
    fun showText() {
        setTextVisible(true)
    }

    /**
     * 隐藏文本
     */
    fun hideText() {
        setTextVisible(false)
    }

    /**
     * 检查图标是否可见
     */
    fun isIconVisible(): Boolean {
        return iconView.visibility == VISIBLE
    }

    /**
     * 检查文本是否可见
     */
    fun isTextVisible(): Boolean {
        return textView.visibility == VISIBLE
    }

    /**
     * 获取文本内容
     */
    fun getText(): String = textView.text.toString()

    /**
     * 设置文本内容（字符串）
     */
    fun setText(value: String?) {
        textView.text = value
        // Setting text makes it visible but, unlike setTextVisible, does not rerun
        // updateTextTopMargin.
        textView.visibility = VISIBLE
    }

    /**
     * 设置文本内容（资源ID）
     */
    fun setTextResource(resId: Int) {
        setText(context.getString(resId))
    }

    /**
     * 获取文本最大宽度
     */
    fun getTextMaxWidth(): Int = textMaxWidth

    /**
     * 设置文本最大宽度（像素单位）
     */
    fun setTextMaxWidth(width: Int) {
        textMaxWidth = width
        // Unlike the XML path, any value here, including 0, goes straight to the TextView.
        textView.maxWidth = width
    }

    /**
     * 设置本文最大宽度
     */
    fun setTextMaxWidthInDp(widthDp: Int) {
        setTextMaxWidth(dpToPx(widthDp))
    }

    /**
     * 获取文本最大行数
     */
    fun getTextMaxLines(): Int = textMaxLines

    /**
     * 设置文本最大行数
     */
    fun setTextMaxLines(lines: Int) {
        textMaxLines = lines
        textView.maxLines = lines
    }

    /**
     * 获取图标颜色
     */
    fun getIconTint(): Int? = iconTint

    /**
     * 设置图标颜色
     */
    fun setIconTint(color: Int?) {
        iconTint = color
        applyIconTint()
    }

    /**
     * 设置图标资源
     */
    fun setIconResource(resId: Int) {
        iconView.setImageResource(resId)
        iconView.visibility = VISIBLE
        // Reapplied so the current tint also covers the new drawable.
        applyIconTint()
    }

    /**
     * 设置按钮点击事件
     */
    fun setButtonAction(action: OnClickListener) {
        actionButton.setOnClickListener(action)
    }

    /**
     * 设置按钮文字
     */
    fun setButtonText(resId: Int) {
        actionButton.setText(resId)
        // This is the only method here that makes the button visible.
        actionButton.visibility = VISIBLE
    }

    fun setIconVisible(visible: Boolean) {
        iconView.visibility = if (visible) VISIBLE else GONE
        updateTextTopMargin()
    }

    fun setTextVisible(visible: Boolean) {
        textView.visibility = if (visible) VISIBLE else GONE
        updateTextTopMargin()
    }

    // endregion

    // region 私有方法

    private fun dpToPx(dp: Int): Int {
        // Truncates toward zero; for example, 10 dp at density 2.75 gives 27.5, stored as 27.
        return (dp * resources.displayMetrics.density).toInt()
    }

    private fun applyIconSize() {
        // Changes the existing params in place and assigns them back, so the new size takes effect
        // on the next layout.
        iconView.layoutParams = iconView.layoutParams?.apply {
            width = iconWidth
            height = iconHeight
        }
    }

    private fun applyIconTint() {
        if (iconTint != null) {
            // setColorFilter(int) tints with SRC_ATOP, and the filter stays until clearColorFilter
            // runs or another tint replaces it.
            iconView.setColorFilter(iconTint!!)
        } else {
            iconView.clearColorFilter()
        }
    }

    private fun updateTextTopMargin() {
        // 计算实际使用的間距（只有在图标和文字都可见时才应用间距）
        val effectiveSpacing = if (isIconVisible() && isTextVisible()) {
            // Example: with spacing at 10 dp and both icon and text visible, the text gets a 10 dp
            // top margin; hiding either one gives 0. Layout params that are not MarginLayoutParams
            // are left unchanged.
            spacing
        } else {
            0
        }

        (textView.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin = effectiveSpacing
    }

    // endregion
}
