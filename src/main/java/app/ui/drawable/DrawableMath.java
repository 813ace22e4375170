/*
 * Holds one stateless float helper for linear blending.
 */
package app.ui.drawable;

/**
 * The linear blend the drawables and edge treatments share: interpolate(a, b, t, c) is
 * (a - b) * t + c, so interpolate(end, start, t, start) goes from start to end as t goes from 0 to 1.
 */
public final class DrawableMath {
    private DrawableMath() {
    }

    public static float interpolate(float a, float b, float t, float c) {
        // Example: interpolate(10, 2, 0.25, 2) is 8 × 0.25 + 2 = 4; a t outside 0..1 extrapolates
        // past either end.
        return (a - b) * t + c;
    }
}
