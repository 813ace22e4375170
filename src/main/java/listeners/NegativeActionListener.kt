/*
 * Function object for a dialog's negative path; the dialog argument is not used, and a null
 * runnable is skipped.
 */
package listeners

import androidx.fragment.app.DialogFragment

/** The dismiss answer of a push permission dialog: runs the caller's [listener]. */
class NegativeActionListener(private val listener: Runnable?, private val kind: Int) : (DialogFragment) -> Unit {
    override fun invoke(dialog: DialogFragment) {
        listener?.run()
    }
}
