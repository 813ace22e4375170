/*
 * Static helpers that read a color list, drawable or dimension from styled attributes, plus a
 * font-scale check. Colors and drawables prefer a resource id resolved through AppCompatResources
 * and fall back to the array's own parsing. Dimensions follow a theme attribute reference one
 * step.
 */
package app.textstyle;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.TintTypedArray;

public final class MaterialResources {
    @Nullable
    public static ColorStateList getColorStateList(@NonNull Context context, @NonNull TypedArray typedArray, int i) {
        ColorStateList colorStateList;
        int resourceId;
        // Falls back to typedArray.getColorStateList when the attribute is absent, when it is not
        // a resource reference (id 0), or when AppCompatResources returns null.
        return (!typedArray.hasValue(i) || (resourceId = typedArray.getResourceId(i, 0)) == 0 || (colorStateList = AppCompatResources.getColorStateList(context, resourceId)) == null) ? typedArray.getColorStateList(i) : colorStateList;
    }
    
    @Nullable
    public static ColorStateList getColorStateListFromTint(@NonNull Context context, @NonNull TintTypedArray tintTypedArray, int i) {
        ColorStateList colorStateList;
        int resourceId;
        TypedArray typedArray = tintTypedArray.getWrappedTypeArray();
        // Same order as getColorStateList, except the presence and resource-id checks use the
        // wrapped TypedArray while the fallback goes through TintTypedArray.getColorStateList.
        return (!typedArray.hasValue(i) || (resourceId = typedArray.getResourceId(i, 0)) == 0 || (colorStateList = AppCompatResources.getColorStateList(context, resourceId)) == null) ? tintTypedArray.getColorStateList(i) : colorStateList;
    }
    
    /**
     * i is the attribute index and i2 the default in pixels, returned when nothing can be
     * resolved.
     */
    public static int getThemeDimensionPixelSize(@NonNull Context context, @NonNull TypedArray typedArray, int i, int i2) {
        TypedValue typedValue = new TypedValue();
        // A theme attribute reference is resolved against the current theme
        if (!typedArray.getValue(i, typedValue) || typedValue.type != 2) {
            // Type 2 is TypedValue.TYPE_ATTRIBUTE; a missing value or any other type is read
            // directly as a dimension.
            return typedArray.getDimensionPixelSize(i, i2);
        }
        // data holds the referenced attribute id. A one-element array is styled against the theme,
        // read at index 0 and recycled before returning.
        TypedArray obtainStyledAttributes = context.getTheme().obtainStyledAttributes(new int[]{typedValue.data});
        int dimensionPixelSize = obtainStyledAttributes.getDimensionPixelSize(0, i2);
        obtainStyledAttributes.recycle();
        return dimensionPixelSize;
    }
    
    public static boolean isFontScaleLarge(@NonNull Context context) {
        // A scale of 1.3 or more counts as large: fontScale 1.3 gives true, and 1.15 gives false.
        return context.getResources().getConfiguration().fontScale >= 1.3f;
    }
    
    @Nullable
    public static Drawable getDrawable(@NonNull Context context, @NonNull TypedArray typedArray, int i) {
        Drawable drawable;
        int resourceId;
        // Same fallback order as getColorStateList, using AppCompatResources for resource ids.
        if (!typedArray.hasValue(i) || (resourceId = typedArray.getResourceId(i, 0)) == 0 || (drawable = AppCompatResources.getDrawable(context, resourceId)) == null) {
            // Reached when the attribute is absent, is not a reference, or AppCompatResources
            // returns null.
            return typedArray.getDrawable(i);
        }
        return drawable;
    }
}
