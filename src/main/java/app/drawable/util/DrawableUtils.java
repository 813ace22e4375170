/*
 * Static helpers for drawables: stacking a foreground over a background in a LayerDrawable sized
 * to fit, tinting a mutated drawable, adding one fixed value to a drawable state array, and
 * setting an Outline from a Path according to the running API level. The methods share no state
 * and can be called in any order.
 */
package app.drawable.util;

import android.content.res.ColorStateList;
import android.graphics.Outline;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Arrays;

public final class DrawableUtils {

    /**
     * When either layer is null the other is returned unchanged, so two nulls give null; otherwise
     * both go into a new two-layer LayerDrawable.
     */
    @Nullable
    public static Drawable composeLayers(@Nullable Drawable backgroundLayer, @Nullable Drawable foregroundLayer, int width, int height) {
        if (backgroundLayer == null) {
            return foregroundLayer;
        }
        if (foregroundLayer == null) {
            return backgroundLayer;
        }
        // -1 takes the size from the foreground, or else from the background
        if (width == -1) {
            width = foregroundLayer.getIntrinsicWidth();
            if (width == -1) {
                width = backgroundLayer.getIntrinsicWidth();
            }
        }
        if (height == -1) {
            height = foregroundLayer.getIntrinsicHeight();
            if (height == -1) {
                height = backgroundLayer.getIntrinsicHeight();
            }
        }
        // Shrink the foreground to fit inside the background, keeping its aspect ratio
        if (width > backgroundLayer.getIntrinsicWidth() || height > backgroundLayer.getIntrinsicHeight()) {
            // Example: a 200x100 foreground over a 100x100 background has aspect ratio 2, which is
            // at least the background's 1, so width becomes 100 and height 100 / 2 = 50.
            float aspectRatio = (float) width / height;
            // Comparing the two ratios picks the side that reaches the background's edge first;
            // the other side shrinks in proportion, so the result never exceeds the background.
            if (aspectRatio >= (float) backgroundLayer.getIntrinsicWidth() / backgroundLayer.getIntrinsicHeight()) {
                width = backgroundLayer.getIntrinsicWidth();
                height = (int) (width / aspectRatio);
            } else {
                height = backgroundLayer.getIntrinsicHeight();
                width = (int) (aspectRatio * height);
            }
        }
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{backgroundLayer, foregroundLayer});
        // Index 1 is the foreground: it gets the computed size and gravity 17, while the
        // background keeps its own bounds.
        layerDrawable.setLayerSize(1, width, height);
        layerDrawable.setLayerGravity(1, 17);
        return layerDrawable;
    }

    /**
     * Only a non-null tint list changes anything; a mode given without a list is ignored and the
     * drawable is returned as passed in.
     */
    @Nullable
    public static Drawable tintDrawable(@Nullable Drawable drawable, @Nullable ColorStateList colorStateList, @Nullable PorterDuff.Mode mode) {
        if (drawable == null) {
            return null;
        }
        if (colorStateList != null) {
            // mutate() comes before tinting so the tint does not spread to other drawables that
            // share the same constant state.
            drawable = drawable.mutate();
            drawable.setTintList(colorStateList);
            if (mode != null) {
                drawable.setTintMode(mode);
            }
        }
        return drawable;
    }

    /**
     * Scans in order and stops at whichever comes first, the value 16842912 or a 0 slot: the first
     * returns the input array itself, the second fills that slot in a clone. With neither, the
     * array grows by one, so {5} gives {5, 16842912}.
     */
    @NonNull
    public static int[] withCheckedState(@NonNull int[] drawableState) {
        for (int i = 0; i < drawableState.length; i++) {
            int i2 = drawableState[i];
            if (i2 == 16842912) {
                return drawableState;
            }
            if (i2 == 0) {
                // Cloning leaves the caller's array untouched.
                int[] iArr = (int[]) drawableState.clone();
                iArr[i] = 16842912;
                return iArr;
            }
        }
        int[] copyOf = Arrays.copyOf(drawableState, drawableState.length + 1);
        copyOf[drawableState.length] = 16842912;
        return copyOf;
    }

    /**
     * From API 30 any path is passed on. Below 29 only convex paths are applied and others are
     * skipped. On 29 the convex call is tried and an IllegalArgumentException it throws is
     * swallowed.
     */
    public static void setOutlinePath(@NonNull Outline outline, @NonNull Path path) {
        int i = Build.VERSION.SDK_INT;
        if (i >= 30) {
            outline.setPath(path);
        } else if (i < 29) {
            if (path.isConvex()) {
                outline.setConvexPath(path);
            }
        } else {
            try {
                outline.setConvexPath(path);
            } catch (IllegalArgumentException unused) {
            }
        }
    }
}
