/*
 * Builds a settings row of a title and a ValvoraSwitch: it inflates the row layout into itself,
 * looks up the switch, title and third view, and wraps them in SettingItemSwitchBinding. XML
 * attributes then set the title, its color and size and the initial switch state, and only
 * afterwards is a SwitchCheckedListener built on this view attached to the switch. The public
 * methods read and write the title and switch through the binding.
 */
package com.white.light.valvora.commonui.view

import com.white.light.valvora.R
import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import databinding.SettingItemSwitchBinding
import listener.SwitchCheckedListener
import com.white.light.valvora.R.styleable as DraweeViewStyleables
import viewbinding.ViewBinder

/**
 * 自定义设置项开关控件
 *
 * 使用示例：
 * ```xml
 * <com.white.light.valvora.commonui.view.SettingItemSwitchView
 *     android:id="@+id/setting_item"
 *     android:layout_width="match_parent"
 *     android:layout_height="wrap_content"/>
 * ```
 *
 * ```kotlin
 * // 动态设置监听器
 * settingItem.setOnSwitchChangeListener(object : SettingItemSwitchView.OnSwitchChangeListener {
 *     override fun onSwitchChanged(isChecked: Boolean) {
 *         // 处理开关状态变化
 *     }
 * })
 *
 * // 修改标题
 * settingItem.setTitle("新标题")
 *
 * // 切换开关状态
 * settingItem.setSwitchChecked(false)
 * ```
 */
class SettingItemSwitchView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    // 视图绑定组件
    private val viewBinding: SettingItemSwitchBinding

    // 开关状态变化监听器
    @JvmField
    var switchChangeListener: OnSwitchChangeListener? = null

    /**
     * 开关状态变化监听器接口
     */
    interface OnSwitchChangeListener {
        fun onSwitchChanged(isChecked: Boolean)
    }

    init {
        // 初始化ViewBinding
        val view = LayoutInflater.from(context)
            .inflate(R.layout.setting_item_switch, this, false) as RelativeLayout

        // Inflated without attaching and then added as this view's child; the cast throws if the
        // layout's root is not a RelativeLayout.
        addView(view)

        // 缺少必需子视图时抛出的异常
        fun missingView(id: Int) =
            NullPointerException("Missing required view with ID: ".plus(view.resources.getResourceName(id)))

        // Each view is required: an absent id throws a NullPointerException naming the resource,
        // and a view of another type fails the cast.
        val switchView = ViewBinder.findChildViewById(R.id.switchView, view) as ValvoraSwitch?
            ?: throw missingView(R.id.switchView)
        val titleView = ViewBinder.findChildViewById(R.id.titleView, view) as TextView?
            ?: throw missingView(R.id.titleView)
        val thirdView = ViewBinder.findChildViewById(R.id.thirdView, view)
            ?: throw missingView(R.id.thirdView)

        viewBinding = SettingItemSwitchBinding(switchView, titleView, thirdView)


        // 解析XML属性
        attrs?.let {
            // Styleable indices used are 3 for the title, 1 for its color, 10 for its size and 0
            // for the initial checked state. A size given in XML is already in pixels, so the
            // default of 15 passed to getDimensionPixelSize is never used; without one the title
            // gets 15sp. With no attributes the layout's own values stay.
            val a = context.obtainStyledAttributes(it, DraweeViewStyleables.SettingSwitchView, 0, 0)

            // 设置标题内容
            setTitle(a.getString(3) ?: "")

            // 设置标题颜色
            setTitleColor(
                a.getColor(
                    1, context.getColor(R.color.thumbColor)
                )
            )

            // 设置标题大小（默认为15sp; an XML size is a dimension, applied in pixels）
            if (a.hasValue(10)) setTitleSizePx(a.getDimensionPixelSize(10, 15).toFloat()) else setTitleSize(15f)

            // 设置初始选中状态（默认为false）
            setSwitchChecked(
                a.getBoolean(
                    0, false
                )
            )

            a.recycle()
        }
        // Attached after the initial setSwitchChecked, so applying the XML state does not reach
        // this listener.
        viewBinding.switchView.setOnCheckedChangeListener(SwitchCheckedListener(this))
    }

    // ========== 公共API方法 ==========

    /**
     * 设置开关状态变化监听器
     * @param listener 监听器实例
     */
    fun setOnSwitchChangeListener(listener: OnSwitchChangeListener?) {
        // Replaces any earlier listener; null clears the field.
        switchChangeListener = listener
    }

    /**
     * 获取当前开关状态
     * @return 是否选中状态
     */
    fun isSwitchChecked(): Boolean = viewBinding.switchView.isChecked

    /**
     * 设置开关状态
     * @param checked 是否选中
     */
    fun setSwitchChecked(checked: Boolean) {
        // CompoundButton calls its change listener only when the state actually changes, so
        // setting the current value again sends nothing.
        viewBinding.switchView.isChecked = checked
    }

    /**
     * 设置标题内容
     * @param title 新标题文本
     */
    fun setTitle(title: String) {
        viewBinding.titleView.text = title
    }

    /**
     * 获取标题
     */
    fun getTitle(): String {
        // Converts the displayed CharSequence, so any styling is dropped.
        return viewBinding.titleView.text.toString()
    }


    /**
     * 设置标题文字颜色
     * @param color 颜色值（例如 #FF5722 或 Color.RED）
     */
    fun setTitleColor(@ColorInt color: Int) {

        viewBinding.titleView.setTextColor(color)
    }

    /**
     * 设置标题文字大小
     * @param size 大小（sp单位，例如16f表示16sp）
     */
    fun setTitleSize(size: Float) {
        // Sizes in sp scale with the user's font setting; setTitleSizePx takes raw pixels, as used
        // for sizes read from XML.
        viewBinding.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, size)
    }

    /**
     * 设置标题文字大小
     * @param size 大小（px单位）
     */
    fun setTitleSizePx(size: Float) {
        viewBinding.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size)
    }

    /**
     * 设置开关启用状态
     * @param enabled 是否可交互
     *
     * 示例：
     * ```kotlin
     * settingItem.setSwitchEnabled(false) // 禁用开关
     * ```
     */
    fun setSwitchEnabled(enabled: Boolean) {
        viewBinding.switchView.isEnabled = enabled
    }

    fun setTitleTypeface(typeface: Typeface) {
        viewBinding.titleView.typeface = typeface
    }

    // ========== 默认值常量 ==========
    companion object {

        private const val DEFAULT_STATE = 0                // 默认状态
    }
}
