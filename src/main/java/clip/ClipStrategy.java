/*
 * Shared mutable state plus two decisions. Subclasses read cornerShape, bounds, path and the two
 * flags to choose between outline clipping and clipping the canvas with path.
 */
package clip;

import android.graphics.Path;
import android.graphics.RectF;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.shape.ShapeAppearanceModel;

/** 剪裁策略: the state a clipper reads (shape, bounds, path) and the two calls it answers. */
public abstract class ClipStrategy {

    // 为 true 时总是用路径剪裁, 不用 outline.
    public boolean forceClip = false;

    // 允许外扩 bounds, 让只有一侧圆角的形状也能用 outline 圆角剪裁.
    public boolean insetAllowed = false;

    @Nullable
    public ShapeAppearanceModel cornerShape;

    /**
     * Final and allocated once, so every update changes these same objects in place.
     */
    public final RectF bounds = new RectF();

    public final Path path = new Path();

    /** Turns outline clipping on or off for the target and asks it to redraw. */
    public abstract void applyClip(@NonNull FrameLayout target);

    /** True when the view has to clip its canvas with path itself. */
    public abstract boolean needsClip();
}
