/*
 * Helpers for full-screen dialogs: a check that the owning activity can still host one, and a
 * window set-up that fills the screen over a transparent background.
 */
package dialogs

import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.ViewGroup
import utils.ViewVisibilityUtils

/** Helpers for the app's full-screen popups. */
object DialogUtils {
    /** True while the activity the dialog belongs to is neither finishing nor destroyed. */
    fun isShowable(dialog: Dialog): Boolean {
        // A context with no activity behind it counts as not showable.
        val activity = ViewVisibilityUtils.findActivity(dialog.context) ?: return false
        return !activity.isFinishing && !activity.isDestroyed
    }

    /** Lets the dialog's window fill the screen over a transparent background. */
    fun setup(dialog: Dialog) {
        // Does nothing when the dialog has no window.
        dialog.window?.apply {
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
