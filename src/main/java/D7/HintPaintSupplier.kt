/*
 * Supplies the paint the hint is measured with. Each call returns a new TextPaint copied from the
 * view's current paint, so changes made to it leave the view untouched.
 */
package D7

import android.text.TextPaint
import com.white.light.valvora.commonui.view.AutoWidthHintEditText

/** The paint the hint of [view] is measured with; [kind] 0 is the view's own text paint. */
class HintPaintSupplier(private val view: AutoWidthHintEditText, private val kind: Int) : () -> TextPaint {
    override fun invoke(): TextPaint = TextPaint(view.paint)
}
