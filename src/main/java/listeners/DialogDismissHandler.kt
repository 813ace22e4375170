/*
 * Same shape as DialogCallback: the passed dialog is ignored, and a null runnable means nothing
 * happens.
 */
package listeners

import androidx.fragment.app.DialogFragment

/** The close answer of PushPermissionDialog: runs the launcher's [listener]. */
class DialogDismissHandler(private val listener: Runnable?, private val kind: Int) : (DialogFragment) -> Unit {
    override fun invoke(dialog: DialogFragment) {
        listener?.run()
    }
}
