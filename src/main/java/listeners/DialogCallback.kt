/*
 * Ignores the dialog it receives; only the runnable runs, and a null runnable does nothing.
 */
package listeners

import androidx.fragment.app.DialogFragment

/** The confirm answer of PushPermissionDialog: runs the launcher's [listener]. */
class DialogCallback(private val listener: Runnable?) : (DialogFragment) -> Unit {
    override fun invoke(dialog: DialogFragment) {
        listener?.run()
    }
}
