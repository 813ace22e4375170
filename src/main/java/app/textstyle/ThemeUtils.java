/*
 * Resolves theme attributes through Theme.resolveAttribute with reference resolution on, returning
 * the TypedValue or null. One helper reads a boolean with a default. Another throws when the
 * attribute is missing.
 */
package app.textstyle;

import android.content.Context;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class ThemeUtils {
    public static boolean getBooleanThemeAttribute(@NonNull Context context, int i, boolean z) {
        TypedValue resolveThemeAttribute = resolveThemeAttribute(context, i);
        // Type 18 is TypedValue.TYPE_INT_BOOLEAN; an unresolved attribute or any other type
        // returns the default z.
        return (resolveThemeAttribute == null || resolveThemeAttribute.type != 18) ? z : resolveThemeAttribute.data != 0;
    }

    @NonNull
    public static TypedValue requireThemeAttribute(@NonNull Context context, int i, @NonNull String str) {
        TypedValue resolveThemeAttribute = resolveThemeAttribute(context, i);
        if (resolveThemeAttribute != null) {
            return resolveThemeAttribute;
        }
        // The message names the requiring component from str and the attribute by its resource
        // name.
        throw new IllegalArgumentException(String.format("%1$s requires a value for the %2$s attribute to be set in your app theme. You can either set the attribute in your theme or update your theme to inherit from Theme.MaterialComponents (or a descendant).", str, context.getResources().getResourceName(i)));
    }

    @Nullable
    public static TypedValue resolveThemeAttribute(@NonNull Context context, int i) {
        TypedValue typedValue = new TypedValue();
        // Passing true follows references, so the returned value is the final resolved one.
        if (context.getTheme().resolveAttribute(i, typedValue, true)) {
            return typedValue;
        }
        return null;
    }
}
