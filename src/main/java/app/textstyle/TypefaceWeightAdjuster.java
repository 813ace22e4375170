/*
 * On API 31 and later, returns a copy of the typeface with its weight shifted by the
 * configuration's font weight adjustment. Returns null when no adjustment applies.
 */
package app.textstyle;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.core.math.MathUtils;

public final class TypefaceWeightAdjuster {
    @Nullable
    public static Typeface createWeightAdjustedTypeface(@NonNull Configuration configuration, @NonNull Typeface typeface) {
        if (Build.VERSION.SDK_INT >= 31 && configuration.fontWeightAdjustment != Integer.MAX_VALUE && configuration.fontWeightAdjustment != 0 && typeface != null) {
            // Integer.MAX_VALUE marks an undefined adjustment. The sum is clamped to 1..1000, so
            // weight 400 plus 300 gives 700.
            return Typeface.create(typeface, MathUtils.clamp(typeface.getWeight() + configuration.fontWeightAdjustment, 1, 1000), typeface.isItalic());
        }
        return null;
    }
}
