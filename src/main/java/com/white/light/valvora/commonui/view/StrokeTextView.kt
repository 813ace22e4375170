/*
 * When strokeWidth is above zero, draws a TextView's text twice: first as an outline in
 * strokeColor, then as the normal fill on top. Stroke settings come from the StrokeTextView
 * styleable in init or from the setters. Each change goes through updateStrokeShader, which copies
 * width, join and miter into the text paint, rebuilds a single-color shader, and then invalidates.
 * onDraw swaps the paint's style, width and shader around two super.onDraw calls and restores them
 * afterwards.
 */
package com.white.light.valvora.commonui.view

import com.white.light.valvora.R.styleable as DraweeViewStyleables

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView

class StrokeTextView
@JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : AppCompatTextView(context, attrs, defStyleAttr) {

    private var strokeColor: Int = Color.BLACK
    private var strokeJoin: Paint.Join = Paint.Join.ROUND
    private var strokeMiter: Float = 10F
    private var strokeShader: LinearGradient? = null
    private var strokeWidth: Float = 0f

    init {
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, DraweeViewStyleables.StrokeTextView)
            strokeColor = typedArray.getColor(0, Color.BLACK)
            strokeWidth = typedArray.getDimension(3, 0f)
            strokeJoin = when(typedArray.getInt(1, 0)) {
                1 -> Paint.Join.BEVEL
                2 -> Paint.Join.MITER
                else -> Paint.Join.ROUND
            }
            strokeMiter = typedArray.getDimension(2, 10f)
            typedArray.recycle()
            updateStrokeShader()
        }
    }

    private fun updateStrokeShader() {
        if (strokeWidth > 0f) {
            paint.apply {
                this.strokeWidth = this@StrokeTextView.strokeWidth
                strokeJoin = this@StrokeTextView.strokeJoin
                strokeMiter = this@StrokeTextView.strokeMiter
            }
            // Both gradient colors are strokeColor, so the shader paints a solid color. A shader
            // carries the color because TextView sets the paint color from its own text color
            // while drawing.
            strokeShader = LinearGradient(0F, 0F, 100F, 0F, strokeColor, strokeColor, Shader.TileMode.CLAMP)
        } else {
            strokeShader = null
        }
    }

    fun getStrokeColor() = strokeColor

    fun getStrokeJoin() = strokeJoin

    fun getStrokeWidth() = strokeWidth

    override fun onDraw(canvas: Canvas) {
        if (strokeWidth > 0f) {
            paint.apply {
                val prevStyle = style
                val prevShader = shader
                // Inside apply, unqualified names refer to the paint, so these lines save the
                // paint's own values, not this view's fields.
                val prevStrokeWidth = strokeWidth

                style = Paint.Style.STROKE
                // Doubled because a stroke is centred on the glyph outline. The fill pass covers
                // the inner half, which leaves strokeWidth visible outside the letters.
                strokeWidth = this@StrokeTextView.strokeWidth * 2
                shader = strokeShader

                super.onDraw(canvas)

                style = Paint.Style.FILL
                strokeWidth = 0f
                shader = prevShader
                super.onDraw(canvas)

                style = prevStyle
                strokeWidth = prevStrokeWidth
            }
        } else {
            super.onDraw(canvas)
        }
    }

    fun setStrokeColor(value: Int) {
        if (strokeColor != value) {
            strokeColor = value
            updateStrokeShader()
            // Calls invalidate rather than requestLayout, because the stroke changes how the text
            // is drawn but not the measured size.
            invalidate()
        }
    }

    fun setStrokeJoin(value: Paint.Join) {
        if (strokeJoin != value) {
            strokeJoin = value
            updateStrokeShader()
            invalidate()
        }
    }

    fun setStrokeWidth(value: Float) {
        if (strokeWidth == value) {
            return
        }
        strokeWidth = value
        updateStrokeShader()
        invalidate()
    }

}
