/*
 * Dismisses the given dialog on any click of the view it is set on.
 */
package handlers

import android.view.View
import androidx.fragment.app.DialogFragment

/** Closes the dialog the clicked view belongs to. */
class DismissClickListener(private val dialog: DialogFragment) : View.OnClickListener {
    override fun onClick(v: View) = dialog.dismiss()
}
