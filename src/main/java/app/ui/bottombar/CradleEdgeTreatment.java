/*
 * Draws the top edge of a bottom bar with a cutout that cradles a floating button. The path is a
 * straight line to a left corner arc, then the cradle, a mirrored right corner arc and a line to
 * the end. Interpolation scales the corner radius, cradle depth and button corner.
 */
package app.ui.bottombar;

import androidx.annotation.NonNull;

import app.ui.drawable.DrawableMath;

import com.google.android.material.shape.EdgeTreatment;
import com.google.android.material.shape.ShapePath;

public final class CradleEdgeTreatment extends EdgeTreatment implements Cloneable {
    public float cornerRadius;
    public float cradleRadius;
    public float cradleVerticalOffset;
    public float cradleWidth;
    public float fabMargin;
    public float horizontalOffset;

    @Override
    public final void getEdgePath(float length, float center, float interpolation, @NonNull ShapePath shapePath) {
        float cradleWidth = this.cradleWidth;
        // A zero cradle width means no cutout, so the edge is one straight line.
        if (cradleWidth == 0.0f) {
            shapePath.lineTo(length, 0.0f);
            return;
        }
        // Example: cradleWidth 56 and fabMargin 5 give halfCradle (10 + 56) / 2 = 33, the cradle
        // radius including the margin.
        float halfCradle = ((this.fabMargin * 2.0f) + cradleWidth) / 2.0f;
        float cornerRadius = this.cornerRadius * interpolation;
        float middle = center + this.horizontalOffset;
        float verticalOffset = DrawableMath.interpolate(1.0f, interpolation, halfCradle, this.cradleVerticalOffset * interpolation);
        // Once the offset reaches halfCradle the cradle would not dip, so a straight line is
        // drawn; below that, outerRadius exceeds innerOffset and the square root stays real.
        if (verticalOffset / halfCradle >= 1.0f) {
            shapePath.lineTo(length, 0.0f);
            return;
        }
        float fabCorner = this.cradleRadius;
        float scaledCorner = interpolation * fabCorner;
        // Round means the button corner radius is -1 or within 0.1 of half the cradle width, e.g.
        // radius 28 for width 56.
        boolean roundCorners = fabCorner == -1.0f || Math.abs((fabCorner * 2.0f) - cradleWidth) < 0.1f;
        // Non-round corners get a small angle offset and no vertical offset
        float arcOffset;
        if (!roundCorners) {
            arcOffset = 1.75f;
            verticalOffset = 0.0f;
        } else {
            arcOffset = 0.0f;
        }
        float outerRadius = halfCradle + cornerRadius;
        float innerOffset = verticalOffset + cornerRadius;
        float sqrt = (float) Math.sqrt((outerRadius * outerRadius) - (innerOffset * innerOffset));
        float cradleStart = middle - sqrt;
        float cradleEnd = middle + sqrt;
        // Example with halfCradle 33, cornerRadius 8 and no offset: sqrt(41² − 8²) ≈ 40.21 and
        // atan(40.21 / 8) ≈ 78.75 degrees, so a round arcAngle is 11.25.
        float degrees = (float) Math.toDegrees(Math.atan(sqrt / innerOffset));
        float arcAngle = (90.0f - degrees) + arcOffset;
        shapePath.lineTo(cradleStart, 0.0f);
        float cornerDiameter = cornerRadius * 2.0f;
        shapePath.addArc(cradleStart - cornerRadius, 0.0f, cradleStart + cornerRadius, cornerDiameter, 270.0f, degrees);
        if (roundCorners) {
            // The sweep 2 × arcAngle − 180 is negative, e.g. −157.5 from 168.75, so the arc passes
            // the bottom of a circle centred verticalOffset above the edge.
            shapePath.addArc(middle - halfCradle, (-halfCradle) - verticalOffset, middle + halfCradle, halfCradle - verticalOffset, 180.0f - arcAngle, (2.0f * arcAngle) - 180.0f);
        } else {
            float margin = this.fabMargin;
            float cornerSpan = scaledCorner * 2.0f;
            float left = middle - halfCradle;
            // Non-round buttons get an arc of radius scaledCorner + fabMargin at each side, joined
            // by a line; each sweeps half the round angle.
            shapePath.addArc(left, -(scaledCorner + margin), margin + cornerSpan + left, margin + scaledCorner, 180.0f - arcAngle, ((2.0f * arcAngle) - 180.0f) / 2.0f);
            float right = middle + halfCradle;
            float rightMargin = this.fabMargin;
            shapePath.lineTo(right - ((rightMargin / 2.0f) + scaledCorner), rightMargin + scaledCorner);
            float endMargin = this.fabMargin;
            shapePath.addArc(right - (cornerSpan + endMargin), -(scaledCorner + endMargin), right, endMargin + scaledCorner, 90.0f, arcAngle + (-90.0f));
        }
        shapePath.addArc(cradleEnd - cornerRadius, 0.0f, cradleEnd + cornerRadius, cornerDiameter, 270.0f - degrees, degrees);
        shapePath.lineTo(length, 0.0f);
    }

    public final void setCradleVerticalOffset(float cradleVerticalOffset) {
        // Zero is accepted; only negative offsets throw.
        if (cradleVerticalOffset < 0.0f) {
            throw new IllegalArgumentException("cradleVerticalOffset must be positive.");
        }
        this.cradleVerticalOffset = cradleVerticalOffset;
    }
}
