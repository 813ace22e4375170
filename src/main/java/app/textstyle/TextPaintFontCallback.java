package app.textstyle;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;

import androidx.annotation.NonNull;
import androidx.work.k_2;

/**
 * Applies an arriving typeface to the paint before forwarding, so the wrapped receiver sees an
 * already-updated paint.
 */
public final class TextPaintFontCallback extends k_2 {
    public final TextAppearance appearance;
    public final k_2 callback;
    public final Context context;
    public final TextPaint paint;

    public TextPaintFontCallback(TextAppearance textAppearance, Context context, TextPaint textPaint, k_2 k_2Var) {
        this.appearance = textAppearance;
        this.context = context;
        this.paint = textPaint;
        this.callback = k_2Var;
    }

    @Override // androidx.work.k_2
    public final void a(int i) {
        // Failures are forwarded unchanged, and the paint keeps its fallback typeface.
        this.callback.a(i);
    }

    @Override // androidx.work.k_2
    public final void b(@NonNull Typeface typeface, boolean z) {
        this.appearance.applyFontToPaint(this.context, this.paint, typeface);
        this.callback.b(typeface, z);
    }
}
