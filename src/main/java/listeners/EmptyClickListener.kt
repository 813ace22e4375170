/*
 * Setting any click listener makes the view clickable, which is what consumes the touches.
 */
package listeners

import android.view.View

/** Takes a click and does nothing, so it does not reach the views behind. */
class EmptyClickListener : View.OnClickListener {
    override fun onClick(view: View) {}
}
