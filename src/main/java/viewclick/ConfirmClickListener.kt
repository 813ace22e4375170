package viewclick

import android.view.View
import com.white.light.valvora.push.impl.ui.CollectPushPermissionDialog
import com.white.light.valvora.push.impl.ui.PushPermissionDialog

/**
 * The confirm button of a push permission dialog (kind 1: CollectPushPermissionDialog, kind 3:
 * PushPermissionDialog) runs the dialog's positive listener, then closes it.
 */
class ConfirmClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            1 -> {
                val dialog = target as CollectPushPermissionDialog
                dialog.positiveListener.invoke(dialog)
                dialog.dismiss()
            }
            3 -> {
                val dialog = target as PushPermissionDialog
                dialog.positiveListener.invoke(dialog)
                dialog.dismiss()
            }
        }
    }
}
