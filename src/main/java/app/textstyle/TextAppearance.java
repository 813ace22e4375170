/*
 * Reads a text appearance style once into fields, then applies them to a TextPaint: size, color,
 * shadow, letter spacing and typeface. A typeface comes from one of three paths: a cached font
 * resource loaded synchronously, a fallback built from fontFamily or the typeface index, or an
 * asynchronous fetch. The fetched font updates font and reaches the paint through
 * TextPaintFontCallback. The fontLoaded flag, shared by these paths, stops loadFont and fetchFont
 * from resolving again once a final typeface is known.
 */
package app.textstyle;

import com.google.android.material.R;
import com.google.android.material.resources.TextAppearanceFontCallback;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.TypedValue;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;

public final class TextAppearance {
    /**
     * Current typeface. It may hold the fallback until a fetch succeeds, after which it is
     * replaced by the loaded font with textStyle applied.
     */
    public Typeface font;
    /**
     * True once font is final: after loadFont, when fontResId is 0, and after every fetch success
     * or failure.
     */
    public boolean fontLoaded = false;
    @Nullable
    public final String fontFamily;
    /**
     * Resource id of the chosen font family attribute, 0 when that attribute is not a resource
     * reference.
     */
    public final int fontResId;
    public final boolean hasLetterSpacing;
    public final float letterSpacing;
    public final float shadowDx;
    public final float shadowDy;
    @Nullable
    public final ColorStateList shadowColor;
    public final float shadowRadius;
    public float textSize;
    @Nullable
    public ColorStateList textColor;
    public final int textStyle;
    /**
     * Read from android:typeface, default 1. createFallbackTypeface maps 1 to sans-serif, 2 to
     * serif, 3 to monospace and anything else to DEFAULT.
     */
    public final int typefaceIndex;

    public TextAppearance(@NonNull Context context, int i) {
        TypedArray obtainStyledAttributes = context.obtainStyledAttributes(i, R.styleable.TextAppearance);
        // 0 when unset; applyFontToPaint writes this value to the paint unchanged.
        this.textSize = obtainStyledAttributes.getDimension(R.styleable.TextAppearance_android_textSize, 0.0f);
        this.textColor = MaterialResources.getColorStateList(context, obtainStyledAttributes, R.styleable.TextAppearance_android_textColor);
        MaterialResources.getColorStateList(context, obtainStyledAttributes, R.styleable.TextAppearance_android_textColorHint);
        MaterialResources.getColorStateList(context, obtainStyledAttributes, R.styleable.TextAppearance_android_textColorLink);
        this.textStyle = obtainStyledAttributes.getInt(R.styleable.TextAppearance_android_textStyle, 0);
        this.typefaceIndex = obtainStyledAttributes.getInt(R.styleable.TextAppearance_android_typeface, 1);
        // The app fontFamily takes priority over android:fontFamily when both are set. The chosen index supplies both the
        // resource id and the family string.
        int i2 = obtainStyledAttributes.hasValue(R.styleable.TextAppearance_fontFamily) ? R.styleable.TextAppearance_fontFamily : R.styleable.TextAppearance_android_fontFamily;
        this.fontResId = obtainStyledAttributes.getResourceId(i2, 0);
        this.fontFamily = obtainStyledAttributes.getString(i2);
        obtainStyledAttributes.getBoolean(R.styleable.TextAppearance_textAllCaps, false);
        this.shadowColor = MaterialResources.getColorStateList(context, obtainStyledAttributes, R.styleable.TextAppearance_android_shadowColor);
        this.shadowDx = obtainStyledAttributes.getFloat(R.styleable.TextAppearance_android_shadowDx, 0.0f);
        this.shadowDy = obtainStyledAttributes.getFloat(R.styleable.TextAppearance_android_shadowDy, 0.0f);
        this.shadowRadius = obtainStyledAttributes.getFloat(R.styleable.TextAppearance_android_shadowRadius, 0.0f);
        obtainStyledAttributes.recycle();
        TypedArray obtainStyledAttributes2 = context.obtainStyledAttributes(i, R.styleable.MaterialTextAppearance);
        // Tracked separately so that a style without letterSpacing leaves the paint's spacing
        // alone instead of forcing it to 0.
        this.hasLetterSpacing = obtainStyledAttributes2.hasValue(R.styleable.MaterialTextAppearance_android_letterSpacing);
        this.letterSpacing = obtainStyledAttributes2.getFloat(R.styleable.MaterialTextAppearance_android_letterSpacing, 0.0f);
        obtainStyledAttributes2.recycle();
    }

    public final void createFallbackTypeface() {
        Typeface typeface = this.font;
        int i = this.textStyle;
        String str;
        // Only fills font when nothing is set yet; a family name becomes Typeface.create(name,
        // textStyle).
        if (typeface == null && (str = this.fontFamily) != null) {
            this.font = Typeface.create(str, i);
        }
        if (this.font != null) {
            return;
        }
        // If font is still null, a system family is picked from typefaceIndex. For example, index
        // 2 with textStyle 1 gives a bold SERIF.
        int i2 = this.typefaceIndex;
        this.font = i2 != 1 ? i2 != 2 ? i2 != 3 ? Typeface.DEFAULT : Typeface.MONOSPACE : Typeface.SERIF : Typeface.SANS_SERIF;
        this.font = Typeface.create(this.font, i);
    }

    @NonNull
    public final Typeface loadFont(@NonNull Context context) {
        Typeface typeface;
        int i = this.fontResId;
        // After the first call, the cached font is returned without touching ResourcesCompat again.
        if (this.fontLoaded) {
            return this.font;
        }
        // Restricted contexts skip resource loading and go straight to the fallback.
        if (!context.isRestricted()) {
            try {
                // Any exception from getFont is swallowed, and the fallback below fills font.
                typeface = ResourcesCompat.getFont(context, i);
                this.font = typeface;
                if (typeface != null) {
                    // textStyle is applied on top, so a regular font resource can still render
                    // bold or italic.
                    this.font = Typeface.create(typeface, this.textStyle);
                }
            } catch (Exception unused) {
            }
        }
        // Also runs after a successful load, where it returns at once because font is already
        // non-null.
        createFallbackTypeface();
        this.fontLoaded = true;
        return this.font;
    }

    public final void fetchFont(@NonNull Context context, @NonNull TextAppearanceFontCallback fontCallback) {
        // Puts a usable typeface into font before anything else: the cached font through loadFont,
        // otherwise the fallback.
        if (isFontCached(context)) {
            loadFont(context);
        } else {
            createFallbackTypeface();
        }
        int i = this.fontResId;
        // No resource to fetch, so the current font is final.
        if (i == 0) {
            this.fontLoaded = true;
        }
        if (this.fontLoaded) {
            // true marks a synchronous delivery; the async success path passes false.
            fontCallback.onFontRetrieved(this.font, true);
            return;
        }
        try {
            ResourcesCompat.FontCallback fontLoadCallback = new ResourcesCompat.FontCallback() {
                @Override
                public final void onFontRetrievalFailed(int reason) {
                    TextAppearance.this.fontLoaded = true;
                    fontCallback.onFontRetrievalFailed(reason);
                }

                @Override
                public final void onFontRetrieved(@NonNull Typeface typeface) {
                    TextAppearance textAppearance = TextAppearance.this;
                    textAppearance.font = Typeface.create(typeface, textAppearance.textStyle);
                    textAppearance.fontLoaded = true;
                    fontCallback.onFontRetrieved(textAppearance.font, false);
                }
            };
            // Restricted contexts report failure -4 through the callback's async path instead of
            // fetching.
            if (context.isRestricted()) {
                fontLoadCallback.callbackFailAsync(-4, null);
                return;
            }
            ResourcesCompat.getFont(context, i, fontLoadCallback, null);
        } catch (Resources.NotFoundException unused) {
            this.fontLoaded = true;
            fontCallback.onFontRetrievalFailed(1);
        } catch (Exception unused2) {
            this.fontLoaded = true;
            fontCallback.onFontRetrievalFailed(-3);
        }
    }

    /**
     * True only when fontResId is nonzero, the context is unrestricted and ResourcesCompat already
     * holds the font in its cache; it never starts a load.
     */
    public final boolean isFontCached(Context context) {
        Typeface typeface;
        int i = this.fontResId;
        if (i != 0) {
            if (context.isRestricted()) {
                typeface = null;
            } else {
                typeface = ResourcesCompat.getCachedFont(context, i);
            }
        } else {
            typeface = null;
        }
        return typeface != null;
    }

    public final void updateDrawState(@NonNull Context context, @NonNull TextPaint textPaint, @NonNull TextAppearanceFontCallback fontCallback) {
        int defaultColor;
        updateMeasureState(context, textPaint, fontCallback);
        ColorStateList colorStateList = this.textColor;
        // Without textColor, the paint is set to opaque black. Colors are picked for the paint's
        // drawableState, with the list's default color for unmatched states.
        textPaint.setColor(colorStateList != null ? colorStateList.getColorForState(textPaint.drawableState, colorStateList.getDefaultColor()) : -16777216);
        ColorStateList colorStateList2 = this.shadowColor;
        if (colorStateList2 != null) {
            defaultColor = colorStateList2.getColorForState(textPaint.drawableState, colorStateList2.getDefaultColor());
        } else {
            // A shadow color of 0 is fully transparent, so the shadow layer set below draws
            // nothing visible.
            defaultColor = 0;
        }
        textPaint.setShadowLayer(this.shadowRadius, this.shadowDx, this.shadowDy, defaultColor);
    }

    /**
     * Puts the fallback on the paint now and again with the real font when the fetch calls back.
     * If fetchFont completes synchronously, the paint is set twice.
     */
    public final void updateMeasureState(@NonNull Context context, @NonNull TextPaint textPaint, @NonNull TextAppearanceFontCallback fontCallback) {
        if (isFontCached(context)) {
            applyFontToPaint(context, textPaint, loadFont(context));
            return;
        }
        createFallbackTypeface();
        applyFontToPaint(context, textPaint, this.font);
        fetchFont(context, new TextPaintFontCallback(this, context, textPaint, fontCallback));
    }

    public final void applyFontToPaint(@NonNull Context context, @NonNull TextPaint textPaint, @NonNull Typeface typeface) {
        // Uses the weight-adjusted copy when the configuration requests an adjustment, otherwise
        // the given typeface.
        Typeface createWeightAdjustedTypeface = TypefaceWeightAdjuster.createWeightAdjustedTypeface(context.getResources().getConfiguration(), typeface);
        if (createWeightAdjustedTypeface != null) {
            typeface = createWeightAdjustedTypeface;
        }
        textPaint.setTypeface(typeface);
        // Synthesize the requested styles the typeface itself lacks
        int i = (~typeface.getStyle()) & this.textStyle;
        // For example, textStyle 3 (bold italic) on a bold typeface (style 1) gives i = 2: no fake
        // bold, and a -0.25 skew for italic.
        textPaint.setFakeBoldText((i & 1) != 0);
        textPaint.setTextSkewX((i & 2) != 0 ? -0.25f : 0.0f);
        textPaint.setTextSize(this.textSize);
        if (this.hasLetterSpacing) {
            textPaint.setLetterSpacing(this.letterSpacing);
        }
    }
}
