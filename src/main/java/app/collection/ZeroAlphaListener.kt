/*
 * Alpha listener that returns true only when the alpha is zero.
 */
package app.collection

import android.view.View
import com.white.light.valvora.image.OnSetAlphaListener

class ZeroAlphaListener : OnSetAlphaListener {
    override fun onSetAlpha(view: View, alpha: Int): Boolean {
        return alpha == 0
    }
}
