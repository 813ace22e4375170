/*
 * Clips a FrameLayout to a rounded rectangle. applyClip works out one corner radius from the
 * inherited cornerShape and bounds, decides whether the shape fits an outline round rect and sets
 * clipped. The outline provider installed by the constructor then reports bounds with
 * cornerRadius. When the shape does not fit, or forceClip is set, needsClip is true and outline
 * clipping is turned off.
 */
package clip;

import android.graphics.Outline;
import android.graphics.RectF;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.shape.RoundedCornerTreatment;

/** 圆角剪裁策略. */
public final class RoundRectClipper extends ClipStrategy {

    // 为 true 时可以直接使用 outline 圆角剪裁.
    public boolean clipped = false;
    /**
     * Radius passed to the outline; each applyClip call recomputes it, and it is 0 when there is
     * no corner shape.
     */
    public float cornerRadius = 0f;

    public RoundRectClipper(@NonNull FrameLayout target) {
        super();
        attachOutlineProvider(target);
    }

    private void attachOutlineProvider(View target) {
        target.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // With no shape or empty bounds the outline is left unset.
                if (cornerShape == null || bounds.isEmpty()) {
                    return;
                }
                // The bounds are cast to int, so fractional edges are truncated toward zero.
                outline.setRoundRect(
                        (int) bounds.left,
                        (int) bounds.top,
                        (int) bounds.right,
                        (int) bounds.bottom,
                        cornerRadius
                );
            }
        });
    }

    @Override
    public void applyClip(@NonNull FrameLayout target) {

        // 确定当前计算的剪裁圆角。
        cornerRadius =  cornerShape != null && bounds != null ? cornerShape.getTopRightCornerSize().getCornerSize(bounds) : 0f;

        // 判断能否使用 outline 圆角剪裁, 必要时扩展 bounds.
        boolean canRegionBitmapClip = false;
        if (!bounds.isEmpty() && cornerShape != null && cornerShape.isRoundRect(bounds)) {
            // 等效简单 float 圆角
            canRegionBitmapClip = true;
        } else if (!bounds.isEmpty() && cornerShape != null && insetAllowed && !cornerShape.isRoundRect(bounds)) {
            // 当前仅支持 简单圆角 / 直角 的外扩
            if ((cornerShape.getTopLeftCorner() instanceof RoundedCornerTreatment) && (cornerShape.getTopRightCorner() instanceof RoundedCornerTreatment) && (cornerShape.getBottomRightCorner() instanceof RoundedCornerTreatment) && (cornerShape.getBottomLeftCorner() instanceof RoundedCornerTreatment)) {

                // All four sizes are measured against the bounds before any edge is moved. Cases
                // other than the four below leave canRegionBitmapClip false.
                final float tl = cornerShape.getTopLeftCornerSize().getCornerSize(bounds);
                final float tr = cornerShape.getTopRightCornerSize().getCornerSize(bounds);
                final float br = cornerShape.getBottomRightCornerSize().getCornerSize(bounds);
                final float bl = cornerShape.getBottomLeftCornerSize().getCornerSize(bounds);

                // When tl and bl are 0 and tr equals br, the left edge moves out by tr. For
                // example, left 10 with tr=br=8 becomes left 2 with radius 8.
                if (tl == 0f && bl == 0f && tr == br) {
                    canRegionBitmapClip = true;
                    bounds.set(bounds.left - tr, bounds.top, bounds.right, bounds.bottom);
                    cornerRadius = tr;
                } else if (tl == 0f && tr == 0f && br == bl) {
                    canRegionBitmapClip = true;
                    bounds.set(bounds.left, bounds.top - br, bounds.right, bounds.bottom);
                    cornerRadius = br;
                } else if (tr == 0f && br == 0f && tl == bl) {
                    canRegionBitmapClip = true;
                    bounds.set(bounds.left, bounds.top, bounds.right + tl, bounds.bottom);
                    cornerRadius = tl;
                } else if (br == 0f && bl == 0f && tl == tr) {
                    canRegionBitmapClip = true;
                    bounds.set(bounds.left, bounds.top, bounds.right, bounds.bottom + tl);
                    cornerRadius = tl;
                }
            }
        }

        clipped = canRegionBitmapClip;

        // Outline clipping is used only when the round rect fits and forceClip is off; otherwise
        // the view is invalidated to redraw.
        target.setClipToOutline(!needsClip());

        if (needsClip()) {
            target.invalidate();
        } else {
            target.invalidateOutline();
        }
    }

    @Override
    public boolean needsClip() {
        // True when the shape could not become an outline round rect, or when forceClip requires
        // it anyway.
        return !clipped || forceClip;
    }
}
