/*
 * onClick changes no state. Its effect comes from the view having a listener at all, which marks
 * it clickable so it handles the tap itself.
 */
package app.paywall.handlers

import android.view.View

/** Takes a tap on the VIP wall's panel, so that it does not reach the dimmed root behind it. */
class DismissClickListener : View.OnClickListener {
    override fun onClick(view: View) = Unit
}
