/*
 * Post-processes images in two ways. It masks Bitmaps into circle or rounded-rect shapes, and it
 * adjusts a Fresco drawee hierarchy's fade, rounding, overlay, border, retry image and progress
 * bar.
 */
package com.white.light.valvora.image

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import androidx.annotation.ColorInt
import androidx.annotation.DrawableRes
import com.facebook.drawee.drawable.ProgressBarDrawable
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView

/**
 * 图片后处理
 * */
internal object ImageProcessor {

    /**
     * Returns a new ARGB_8888 bitmap of the same size and leaves the source untouched. The circle
     * is centred and its radius is half the width.
     */
    fun createCircleBitmap(bitmap: Bitmap): Bitmap {
        val output = Bitmap.createBitmap(
            bitmap.width, bitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(output)
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        paint.isAntiAlias = true
        // Clears the new bitmap to fully transparent, so pixels outside the mask stay transparent.
        canvas.drawARGB(0, 0, 0, 0)
        canvas.drawCircle(
            bitmap.width / 2f, bitmap.height / 2f, bitmap.width / 2f,
            paint
        )
        // SRC_IN keeps source pixels only where the circle was already drawn; drawing the circle
        // first is what makes it a mask.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }

    fun createRoundedBitmap(bitmap: Bitmap, radius: Float): Bitmap {
        val output = Bitmap.createBitmap(
            bitmap.width, bitmap.height,
            Bitmap.Config.ARGB_8888
        )
        val canvas = Canvas(output)
        val paint = Paint()
        val rect = Rect(0, 0, bitmap.width, bitmap.height)
        paint.isAntiAlias = true
        // The rounded rectangle drawn here is the alpha mask that the SRC_IN bitmap draw below is
        // clipped to.
        canvas.drawRoundRect(RectF(rect), radius, radius, paint)
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.SRC_IN)
        canvas.drawBitmap(bitmap, rect, rect, paint)
        return output
    }

    fun setFadeDuration(imageView: SimpleDraweeView, durationMs: Int) {
        imageView.hierarchy.setFadeDuration(durationMs)
    }

    fun setOverlayColor(imageView: SimpleDraweeView, @ColorInt overlayColor: Int) {
        val hierarchy = imageView.hierarchy
        // Reuses the existing RoundingParams when there are any, so an earlier corner or circle
        // setting survives adding an overlay. Setting them back applies the change.
        val roundingParams = hierarchy.roundingParams ?: RoundingParams()
        roundingParams.setOverlayColor(overlayColor)
        hierarchy.setRoundingParams(roundingParams)
    }

    fun setBorder(imageView: SimpleDraweeView, @ColorInt color: Int, width: Float) {
        val hierarchy = imageView.hierarchy
        val roundingParams = hierarchy.roundingParams ?: RoundingParams()
        roundingParams.setBorder(color, width)
        hierarchy.setRoundingParams(roundingParams)
    }

    fun clearEffects(imageView: SimpleDraweeView) {
        // Null rounding params drop rounding, overlay colour and border together.
        imageView.hierarchy.roundingParams = null
    }

    fun setRetryButton(imageView: SimpleDraweeView, @DrawableRes retryImageResId: Int) {
        imageView.hierarchy.setRetryImage(retryImageResId)
    }

    fun setCircle(imageView: AdvancedDraweeView) {
        val hierarchy = imageView.hierarchy
        val circleParams = RoundingParams.asCircle()
        // Rounding is applied only when the hierarchy is a GenericDraweeHierarchy; otherwise the
        // call does nothing.
        if (hierarchy is GenericDraweeHierarchy) {
            hierarchy.setRoundingParams(circleParams)
        }
    }

    /**
     * Replaces any existing rounding params, so a border or overlay set earlier is dropped.
     */
    fun setCornerRadius(imageView: AdvancedDraweeView, radius: Float) {
        val hierarchy = imageView.hierarchy
        val cornerParams = RoundingParams.fromCornersRadius(radius)
        if (hierarchy is GenericDraweeHierarchy) {
            hierarchy.setRoundingParams(cornerParams)
        }
    }

    fun setProgressBar(imageView: AdvancedDraweeView, show: Boolean) {
        val hierarchy = imageView.hierarchy
        if (hierarchy is GenericDraweeHierarchy) {
            if (show) {
                // A new ProgressBarDrawable is created on each show; passing null removes the
                // progress bar.
                hierarchy.setProgressBarImage(ProgressBarDrawable())
            } else {
                hierarchy.setProgressBarImage(null)
            }
        }
    }
}
