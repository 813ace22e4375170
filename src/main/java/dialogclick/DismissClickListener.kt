/*
 * Dispatches dismiss-button clicks by kind; only kind 1 does anything.
 */
package dialogclick

import android.view.View
import com.white.light.valvora.push.impl.ui.CollectPushPermissionDialog

/** Kind 1: the dismiss button of CollectPushPermissionDialog runs its negative listener, then closes it. */
class DismissClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            1 -> {
                // For kind 1 the target must be a CollectPushPermissionDialog, or the cast throws.
                val dialog = target as CollectPushPermissionDialog
                // The negative listener runs while the dialog is still showing.
                dialog.negativeListener.invoke(dialog)
                dialog.dismiss()
            }
        }
    }
}
