/*
 * Font callback that forwards results to a TypefaceConsumer unless its cancelled flag is set. A
 * retrieved typeface is passed through. On failure the typeface given at construction is delivered
 * instead, so a consumer that is not cancelled still receives a typeface.
 */
package app.textstyle;

import android.graphics.Typeface;

import com.google.android.material.resources.TextAppearanceFontCallback;

public final class CancelableFontCallback extends TextAppearanceFontCallback {
    public final TypefaceConsumer callback;
    /**
     * Never set inside this class; while it is true, both callbacks return without calling the
     * consumer.
     */
    public boolean cancelled;
    public final Typeface typeface;

    public interface TypefaceConsumer {
        void onTypefaceReady(Typeface typeface);
    }

    public CancelableFontCallback(TypefaceConsumer typefaceConsumer, Typeface typeface) {
        this.typeface = typeface;
        this.callback = typefaceConsumer;
    }

    @Override // com.google.android.material.resources.TextAppearanceFontCallback
    public final void onFontRetrievalFailed(int i) {
        if (this.cancelled) {
            return;
        }
        this.callback.onTypefaceReady(this.typeface);
    }

    @Override // com.google.android.material.resources.TextAppearanceFontCallback
    public final void onFontRetrieved(Typeface typeface, boolean z) {
        if (this.cancelled) {
            return;
        }
        this.callback.onTypefaceReady(typeface);
    }
}
