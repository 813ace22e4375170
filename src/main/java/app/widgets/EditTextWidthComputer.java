/*
 * Computes a width in pixels for an AutoWidthHintEditText as its left and right padding plus 8dp.
 */
package app.widgets;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;

import com.white.light.valvora.commonui.view.AutoWidthHintEditText;

import kotlin.jvm.functions.Function0;

public final class EditTextWidthComputer implements Function0<Integer> {
    public final AutoWidthHintEditText editText;
    public final Context context;

    public EditTextWidthComputer(AutoWidthHintEditText editText, Context context) {
        this.editText = editText;
        this.context = context;
    }

    @Override
    public final Integer invoke() {
        // static read forces class initialization
        int marker = AutoWidthHintEditText.initMarker;
        // Unit 1 is COMPLEX_UNIT_DIP; at density 2.0, 8dp is 16 px, so with left and right padding
        // of 10 and 12 the result is 38.
        int extraPx = (int)TypedValue.applyDimension(1, 8f, this.context.getResources().getDisplayMetrics());
        return extraPx + (this.editText.getPaddingLeft() + this.editText.getPaddingRight());
    }
}
