/*
 * Returns true only for an alpha of exactly zero, and false for any other value.
 */
package app.history2

import android.view.View
import com.white.light.valvora.image.OnSetAlphaListener

class TransparentAlphaListener : OnSetAlphaListener {
    override fun onSetAlpha(view: View, alpha: Int): Boolean {
        return alpha == 0
    }
}
