/*
 * Spins a drawable endlessly about its center while the view is attached and its own visibility is
 * VISIBLE, and stops and resets it when the view is hidden or detached. One lazily built
 * RotateAnimation serves every start, and the animating flag keeps starts and stops from
 * repeating. setVisibility stores the requested value before the base call, so onVisibilityChanged
 * can tell this view's own changes from an ancestor's.
 */
package com.white.light.valvora.commonui.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import com.white.light.valvora.R.styleable as DraweeViewStyleables

/**
 * 自定义 Loading View
 * 使用示例：
 * - 设置 Loading Drawable：setLoadingDrawable(drawable)
 * - 设置旋转动画时长：setRotateDuration(duration)
 */
class LoadingView : ImageView {

    /**
     * Last value passed to setVisibility; onVisibilityChanged reacts only when the reported value
     * matches it.
     */
    private var currentVisibility = DEFAULT_VISIBILITY  // 当前可见状态

    // 旋转动画缓存
    private val rotateAnim by lazy {
        // Pivots at 0.5 of its own size turn the image about its center, and RESTART with a linear
        // interpolator loops without a pause.
        RotateAnimation(
            0f, 360f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        ).apply {
            duration = 1000  // 默认动画时长1秒（可通过XML/API配置）
            interpolator = LinearInterpolator()
            repeatMode = Animation.RESTART
            repeatCount = Animation.INFINITE
        }
    }

    private var animating = false  // 动画是否正在进行

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(context, attributeSet, 0)

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
        // 从 XML 属性加载自定义配置
        attributeSet?.also { attrs ->
            val typedArray = context.obtainStyledAttributes(attrs, DraweeViewStyleables.LoadingView)

            // 配置动画时长
            val duration = typedArray.getInt(1, 1000).toLong()
            // Styleable index 1 is the duration in milliseconds and index 0 the drawable; a
            // missing duration keeps 1000.
            rotateAnim.duration = duration

            // 配置 Loading Drawable
            val drawable = typedArray.getDrawable(0)
            if (drawable != null) setLoadingDrawable(drawable)

            typedArray.recycle()  // 回收资源
        }
        // Replaces the VISIBLE default with any android:visibility the base constructor has
        // already applied.
        currentVisibility = visibility  // 初始化可见状态
    }

    // 视图附加到窗口时启动动画（需满足可见性条件）
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (currentVisibility == DEFAULT_VISIBILITY && visibility == VISIBLE && !animating) {
            startAnimation(rotateAnim)
            animating = true
        }
    }

    // 视图从窗口分离时清理动画
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        clearAnimation()
        rotation = 0f
        animating = false
    }

    // 可见性变化处理（控制动画启停）
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Ancestors report here too, with their own value: a parent turning GONE while this view
        // stays VISIBLE compares GONE against VISIBLE, so the loop keeps running.
        if (visibility == currentVisibility) {
            when (visibility) {
                VISIBLE -> {  // 变为可见时启动动画
                    if (!animating) {
                        startAnimation(rotateAnim)
                        animating = true
                    }
                }
                INVISIBLE, GONE -> {  // 不可见时停止动画并重置
                    if (animating) {
                        clearAnimation()
                        rotation = 0f
                        animating = false
                    }
                }
            }
        }
    }

    // 对外暴露的方法：设置 Loading 图标
    fun setLoadingDrawable(drawable: Drawable) {
        setImageDrawable(drawable)
    }

    // 对外暴露的方法：设置旋转动画时长（毫秒）
    fun setRotateDuration(duration: Long) {
        // A running loop is restarted so the new length applies at once; otherwise it applies at
        // the next start.
        rotateAnim.duration = duration
        // 时长变化后重启动画（使新时长生效）
        if (animating) {
            clearAnimation()
            startAnimation(rotateAnim)
        }
    }

    // 重写可见性设置方法，记录当前状态
    override fun setVisibility(visibility: Int) {
        // Set before the base call, because that call triggers onVisibilityChanged, which compares
        // against this field.
        currentVisibility = visibility
        super.setVisibility(visibility)
    }

    companion object {
        private const val DEFAULT_VISIBILITY = VISIBLE  // 默认可见状态

        /** Read by callers to load this class first. */
        @JvmField
        val initMarker = 0
    }
}
