/*
 * Wraps a single SimpleDraweeView in a FrameLayout and sizes it itself. onMeasure picks, in order,
 * fixed XML width and height, exact parent sizes, or a width-based aspect ratio, and then measures
 * the child with those same exact sizes. Image calls go to the inner view, loading goes through
 * FrescoLoader, and circle or corner effects go through ImageProcessor. Fresco is made ready in
 * init before the child is created, and FrescoConfig's global settings are applied each time the
 * view is attached to a window.
 */
package com.white.light.valvora.image

import com.white.light.valvora.R.styleable as DraweeViewStyleables
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import android.widget.ImageView
import com.facebook.drawee.interfaces.DraweeController
import com.facebook.drawee.interfaces.DraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import kotlin.math.min

/**
 * 增强型图片视图
 */
class AdvancedDraweeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * The only child view. The controller, hierarchy, scale type and resource calls all read or
     * write this view.
     */
    private val draweeView: SimpleDraweeView

    var onSetAlphaListener: OnSetAlphaListener? = null


    /**
     * Starts at 1.0, but init overwrites it with the XML value, which is 0 when the attribute is
     * unset. Any value above 0 turns on the ratio branch of onMeasure.
     */
    private var aspectRatio: Float = 1.0f

    /**
     * 设置图片宽高比
     */
    fun setAspectRatio(aspectRatio: Float) {
        // Skips the relayout when the ratio is unchanged. The inner view gets the same ratio so
        // the two stay in agreement.
        if (this.aspectRatio != aspectRatio) {
            this.aspectRatio = aspectRatio
            draweeView.aspectRatio = aspectRatio
            requestLayout()
        }
    }

    /**
     * 设置图片控制器
     */
    var controller: DraweeController?
        get() = draweeView.controller
        set(value) {
            draweeView.controller = value
        }

    /**
     * 获取图片层次结构
     */
    val hierarchy: DraweeHierarchy
        get() = draweeView.hierarchy


    /**
     * Used only when both sizes are above 0. A single fixed side is ignored, and measuring falls
     * through to the other rules.
     */
    private var fixedWidth: Int = 0
    private var fixedHeight: Int = 0

    init {
        // 确保 Fresco 初始化（必须在创建 SimpleDraweeView 之前）
        FrescoInitializer.ensureInitialized(context.applicationContext)

        draweeView = SimpleDraweeView(context)

        // 读取 XML 属性：0 为宽高比，2 为固定宽度，1 为固定高度
        val attributes = context.obtainStyledAttributes(attrs, DraweeViewStyleables.AdvancedDraweeView)
        aspectRatio = attributes.getFloat(0, 0f)
        fixedWidth = attributes.getDimensionPixelSize(
            2,
            0
        )
        fixedHeight = attributes.getDimensionPixelSize(
            1,
            0
        )
        attributes.recycle()

        // 添加 draweeView
        addView(draweeView)

        this.draweeView.aspectRatio = aspectRatio
    }


    /**
     * roomName is passed on as the caller context and adapterPosition as a position override. This
     * method only forwards them.
     */
    fun load(originalUrl: String?, errorImage: Int? = null, roomName:String = "tpu", adapterPosition: Int? = null, ) {
        FrescoLoader.loadImage(this,originalUrl,errorImage,callerContext = roomName, adapterPositionOverride = adapterPosition)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Runs on every attach, so the global values in effect at that moment are applied,
        // including when a detached view is reattached.
        FrescoConfig.applyGlobalConfig(this)
    }


    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // 如果有固定宽高（不是 WRAP_CONTENT 或 MATCH_PARENT），优先使用
        if (fixedWidth > 0 && fixedHeight > 0) {
            val childWidthSpec = MeasureSpec.makeMeasureSpec(fixedWidth, MeasureSpec.EXACTLY)
            val childHeightSpec = MeasureSpec.makeMeasureSpec(fixedHeight, MeasureSpec.EXACTLY)
            draweeView.measure(childWidthSpec, childHeightSpec)
            setMeasuredDimension(fixedWidth, fixedHeight)
            return
        }

        val widthMode = MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = MeasureSpec.getMode(heightMeasureSpec)
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)

        // 如果两个维度都是确定的（EXACTLY），直接使用
        if (widthMode == MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
            val childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY)
            val childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
            draweeView.measure(childWidthSpec, childHeightSpec)
            setMeasuredDimension(widthSize, heightSize)
            return
        }

        // 如果设置了 aspectRatio，按比例计算
        if (aspectRatio > 0 && widthMode != MeasureSpec.UNSPECIFIED) {
            // Height comes from the width. For example, width 300 with ratio 1.5 gives 200, but an
            // AT_MOST height of 150 yields 150, and then the ratio is not kept. widthSize is used
            // in full even when its mode is AT_MOST.
            val calculatedHeight = (widthSize / aspectRatio).toInt()

            // 根据高度模式调整
            heightSize = when (heightMode) {
                MeasureSpec.EXACTLY -> heightSize
                MeasureSpec.AT_MOST -> min(calculatedHeight, heightSize)
                else -> calculatedHeight
            }

            val childWidthSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY)
            val childHeightSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
            draweeView.measure(childWidthSpec, childHeightSpec)
            setMeasuredDimension(widthSize, heightSize)
            return
        }

        // 默认使用父类测量
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }


    override fun onSetAlpha(alpha: Int): Boolean {
        // A set listener's result becomes the return value. With no listener, the FrameLayout
        // default is used.
        return onSetAlphaListener?.onSetAlpha(this, alpha) ?: super.onSetAlpha(alpha)
    }


    /**
     * 设置实际图片资源
     */
    fun setActualImageResource(resource: Int) {
        draweeView.setActualImageResource(resource)
    }

    /**
     * 设置圆形裁切
     */
    fun setCircle(circle: Boolean = true) {
        // Turning the circle on passes this view to ImageProcessor, while turning it off passes
        // the inner view to clearEffects.
        if (circle) {
            ImageProcessor.setCircle(this)
        } else {
            ImageProcessor.clearEffects(draweeView)
        }
    }

    /**
     * 设置圆角
     */
    fun setCornerRadius(radius: Float) {
        ImageProcessor.setCornerRadius(this, radius)
    }

    /**
     * 设置缩放类型
     */
    fun setScaleType(scaleType: ImageView.ScaleType) {
        draweeView.scaleType = scaleType
    }

}
