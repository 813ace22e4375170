/*
 * Draws three strokes: a horizontal bar centred on the origin and two outer strokes mirrored above
 * and below it. Their lengths, tilt, spacing and rotation are each computed by lerp from paired
 * values, with the public progress field as the fraction. The constructor reads the colour,
 * thickness, gap, spin flag and length attributes from the theme once. draw rebuilds the path on
 * every call from those values, the bounds and the layout direction, then translates and rotates
 * the canvas to place it.
 */
package app.ui.drawable;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.appcompat.R;

public final class HamburgerArrowDrawable extends Drawable {
    /**
     * Limit of the outer strokes' tilt blend; it also derives barOffset from the stroke thickness.
     */
    public static final float ARROW_ANGLE = (float) Math.toRadians(45.0);
    /**
     * Holds the theme's barLength attribute, rounded to whole pixels; draw uses it as the start
     * value for both the bar length and the outer-stroke length.
     */
    public final float arrowSize;
    public final float barLength;
    public float barOffset;
    /**
     * The constructor fixes this at 2, so draw decides the pointing side from the layout direction
     * alone.
     */
    public final int direction;
    public boolean flipped;
    public float gap;
    public final float headSize;
    /**
     * This is the fraction passed to every lerp in draw. Assigning it does not call
     * invalidateSelf, so the new value shows only on the next redraw.
     */
    public float progress;
    public final int size;
    public final Paint paint = new Paint();
    public final Path path = new Path();

    public HamburgerArrowDrawable(Context themedContext) {
        this.direction = 2;
        this.paint.setStyle(Paint.Style.STROKE);
        this.paint.setStrokeJoin(Paint.Join.MITER);
        this.paint.setStrokeCap(Paint.Cap.BUTT);
        this.paint.setAntiAlias(true);
        // Reads the DrawerArrowToggle attributes and falls back to the AppCompat default toggle
        // style. The array is recycled only after the last read below.
        TypedArray typedArray = themedContext.getTheme().obtainStyledAttributes(null, R.styleable.DrawerArrowToggle, R.attr.drawerArrowStyle, R.style.Base_Widget_AppCompat_DrawerArrowToggle);
        int color = typedArray.getColor(R.styleable.DrawerArrowToggle_color, 0);
        if (color != this.paint.getColor()) {
            this.paint.setColor(color);
            invalidateSelf();
        }
        float dimension = typedArray.getDimension(R.styleable.DrawerArrowToggle_thickness, 0.0f);
        if (this.paint.getStrokeWidth() != dimension) {
            this.paint.setStrokeWidth(dimension);
            // This is the horizontal reach of half the stroke at 45 degrees; a 2 px thickness
            // gives cos(45°) × 1 ≈ 0.71.
            this.barOffset = (float) (Math.cos(ARROW_ANGLE) * (dimension / 2.0f));
            invalidateSelf();
        }
        boolean flip = typedArray.getBoolean(R.styleable.DrawerArrowToggle_spinBars, true);
        if (this.flipped != flip) {
            this.flipped = flip;
            invalidateSelf();
        }
        // The gap is rounded to whole pixels, so for example 2.6 px becomes 3.
        float roundToInt = Math.round(typedArray.getDimension(R.styleable.DrawerArrowToggle_gapBetweenBars, 0.0f));
        if (roundToInt != this.gap) {
            this.gap = roundToInt;
            invalidateSelf();
        }
        // Serves as both the intrinsic width and the intrinsic height, so the intrinsic size is
        // square.
        this.size = typedArray.getDimensionPixelSize(R.styleable.DrawerArrowToggle_drawableSize, 0);
        this.arrowSize = Math.round(typedArray.getDimension(R.styleable.DrawerArrowToggle_barLength, 0.0f));
        this.headSize = Math.round(typedArray.getDimension(R.styleable.DrawerArrowToggle_arrowHeadLength, 0.0f));
        this.barLength = typedArray.getDimension(R.styleable.DrawerArrowToggle_arrowShaftLength, 0.0f);
        typedArray.recycle();
    }

    /**
     * Forwards to DrawableMath.interpolate with the arguments reordered as end, start, fraction,
     * start; every blended value in draw goes through here.
     */
    public static float lerp(float start, float end, float fraction) {
        return DrawableMath.interpolate(end, start, fraction, start);
    }

    @Override // android.graphics.drawable.Drawable
    public final void draw(@NonNull Canvas canvas) {
        Rect bounds = getBounds();
        int mode = this.direction;
        // Whether the arrow points right, from the fixed mode or the layout direction
        boolean pointRight = false;
        // Mode 1 always points right and mode 3 points right in left-to-right layouts. Any other
        // non-zero mode, such as the fixed 2, points right in right-to-left layouts, and mode 0
        // leaves pointRight false.
        if (mode != 0) {
            if (mode == 1) {
                pointRight = true;
            } else if (mode != 3) {
                if (getLayoutDirection() == 1) {
                    pointRight = true;
                }
            } else if (getLayoutDirection() == 0) {
                pointRight = true;
            }
        }
        // This is the diagonal of a square with side headSize, which is headSize × √2; a headSize
        // of 6 gives about 8.49.
        float diagonal = (float) Math.sqrt(this.headSize * this.headSize * 2.0f);
        float headLength = lerp(this.arrowSize, diagonal, this.progress);
        float shaftLength = lerp(this.arrowSize, this.barLength, this.progress);
        float inset = Math.round(lerp(0.0f, this.barOffset, this.progress));
        float angle = lerp(0.0f, ARROW_ANGLE, this.progress);
        // A right-pointing icon blends the spin from 0 to 180 degrees, and a left-pointing one
        // from -180 to 0.
        float rotation = lerp(pointRight ? 0.0f : -180.0f, pointRight ? 180.0f : 0.0f, this.progress);
        // The head offsets are rounded to whole pixels; at angle 0, headY is 0, so both outer
        // strokes lie flat.
        float headX = (float) Math.round(Math.cos(angle) * headLength);
        float headY = (float) Math.round(Math.sin(angle) * headLength);
        this.path.rewind();
        // The outer strokes start one gap plus one stroke width away from the bar, blended toward
        // -barOffset, and the negated y below mirrors them.
        float topY = lerp(this.gap + this.paint.getStrokeWidth(), -this.barOffset, this.progress);
        float startX = -shaftLength / 2.0f;
        // The bar is shortened by inset at each end and stays centred on x = 0.
        this.path.moveTo(startX + inset, 0.0f);
        this.path.rLineTo(shaftLength - inset * 2.0f, 0.0f);
        this.path.moveTo(startX, topY);
        this.path.rLineTo(headX, headY);
        this.path.moveTo(startX, -topY);
        this.path.rLineTo(headX, -headY);
        this.path.close();
        // save and restore keep the translate and rotate from affecting later drawing on the same
        // canvas.
        canvas.save();
        float strokeWidth = this.paint.getStrokeWidth();
        float remaining = bounds.height() - 3.0f * strokeWidth;
        float gapSize = this.gap;
        // Vertical center snapped to an even pixel step
        float centerY = strokeWidth * 1.5f + gapSize + (int) (remaining - gapSize * 2.0f) / 4 * 2;
        canvas.translate(bounds.centerX(), centerY);
        // With spinBars set, the path follows the blended rotation, negated when pointing right.
        // Without it, a right-pointing icon is simply turned 180 degrees.
        if (this.flipped) {
            canvas.rotate(rotation * (pointRight ? -1 : 1));
        } else if (pointRight) {
            canvas.rotate(180.0f);
        }
        canvas.drawPath(this.path, this.paint);
        canvas.restore();
    }

    @Override // android.graphics.drawable.Drawable
    public final int getIntrinsicHeight() {
        return this.size;
    }

    @Override // android.graphics.drawable.Drawable
    public final int getIntrinsicWidth() {
        return this.size;
    }

    @Override // android.graphics.drawable.Drawable
    public final int getOpacity() {
        // The value -3 is PixelFormat.TRANSLUCENT.
        return -3;
    }

    @Override // android.graphics.drawable.Drawable
    public final void setAlpha(int alpha) {
        // The redraw is skipped when the alpha is unchanged.
        if (alpha != this.paint.getAlpha()) {
            this.paint.setAlpha(alpha);
            invalidateSelf();
        }
    }

    @Override // android.graphics.drawable.Drawable
    public final void setColorFilter(ColorFilter colorFilter) {
        this.paint.setColorFilter(colorFilter);
        invalidateSelf();
    }
}
