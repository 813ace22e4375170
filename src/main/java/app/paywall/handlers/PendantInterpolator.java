/*
 * Quartic ease-out: input is capped at 1 and mapped to 1 - (1 - t)^4, so 0.5 gives 1 - 0.0625 =
 * 0.9375, and anything above 1 gives 1.
 */
package app.paywall.handlers;

import android.animation.TimeInterpolator;

import com.white.light.valvora.paywall.ui.FirstRechargePendantView;

public final class PendantInterpolator implements TimeInterpolator {
    @Override // android.animation.TimeInterpolator
    public final float getInterpolation(float f) {
        int i = FirstRechargePendantView.DEFAULT_STATE;
        float b2 = 1.0f - kotlin.ranges.RangesKt.coerceAtMost(f, 1.0f);
        return 1.0f - b2 * b2 * b2 * b2;
    }
}
