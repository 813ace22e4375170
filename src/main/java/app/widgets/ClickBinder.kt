/*
 * Replaces the view's click listener; action receives the clicked view.
 */
package app.widgets

import android.view.View

/** Binds a click action to a view. */
object ClickBinder {
    fun bind(view: View, action: (View) -> Unit) {
        view.setOnClickListener { action(it) }
    }
}
