/*
 * Drives the pendant's resize animation frame by frame. Each update takes the animator's fraction
 * and linearly interpolates width, end margin, background alpha and corner radius between the
 * start and end values given at construction. It writes the results back onto the pendant view and
 * its gradient background.
 */
package app.paywall.handlers

import android.animation.ValueAnimator
import android.graphics.drawable.GradientDrawable
import android.view.View
import androidx.core.graphics.ColorUtils
import com.white.light.valvora.paywall.ui.FirstRechargePendantView
import kotlin.math.roundToInt

internal class PendantAnimatorListener(
    private val pendantView: FirstRechargePendantView,
    private val endWidth: Int,
    private val startWidth: Int,
    private val endMargin: Int,
    private val startMargin: Int,
    private val contentView: View,
    private val background: GradientDrawable?,
    private val startAlpha: Float,
    private val endAlpha: Float,
    private val startCornerRadius: Float,
    private val endCornerRadius: Float,
    private val outerCornerRadius: Float,
) : ValueAnimator.AnimatorUpdateListener {
    override fun onAnimationUpdate(ani: ValueAnimator) {
        // animatedFraction is the fraction after the interpolator has been applied.
        val value = ani.animatedFraction
        pendantView.translationOffset = value

        // 接近结束时直接取终值
        val finished = value >= 0.999f
        // For example, start 100, end 300 and fraction 0.5 give 200 * 0.5 + 100 = 200. At 0.999 or
        // above the exact end value is used, so the last frame lands on it.
        val width = if (finished) endWidth else ((endWidth - startWidth) * value + startWidth).roundToInt()
        val margin = if (finished) endMargin else ((endMargin - startMargin) * value + startMargin).roundToInt()
        pendantView.applyWidthAndEndMargin(contentView, width, margin)

        // Width and margin are always applied, but alpha, colors and corners change only when a
        // gradient background exists.
        background?.let { drawable ->
            val alpha = (endAlpha - startAlpha) * value + startAlpha
            pendantView.scaleFactor = alpha

            // Alpha is scaled to 0..255 and clamped, so alpha 0.5 gives 127. Only the end color's
            // alpha changes; the start color is used as is.
            val endColor = ColorUtils.setAlphaComponent(pendantView.accentEndColor, (255 * alpha).toInt().coerceIn(0, 255))
            drawable.setColors(intArrayOf(pendantView.accentStartColor, endColor))

            val radius = (endCornerRadius - startCornerRadius) * value + startCornerRadius
            pendantView.cornerRadius = radius
            // The corners go top-left, top-right, bottom-right, bottom-left, with an x and y value
            // for each. The left corners keep the outer radius and only the right corners animate.
            drawable.cornerRadii = floatArrayOf(
                outerCornerRadius, outerCornerRadius,
                radius, radius,
                radius, radius,
                outerCornerRadius, outerCornerRadius,
            )
        }
    }
}
