/*
 * Forwards the tap by performing the title bar's own click, so target must be a TitleBarView; any
 * other kind ignores the tap.
 */
package app.widgets

import android.view.View
import com.white.light.popkon.commonui.view.TitleBarView

/** The title bar's right icon (kind 0): the tap goes to the click listener the screen set on the title bar. */
class RightClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (kind) {
            0 -> (target as TitleBarView).callOnClick()
        }
    }
}
