package viewclick

import android.view.View
import com.white.light.valvora.push.impl.ui.CollectPushPermissionDialog

/** Kind 1: the confirm button of CollectPushPermissionDialog runs its positive listener, then closes it. */
class ConfirmClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            1 -> {
                val dialog = target as CollectPushPermissionDialog
                dialog.positiveListener.invoke(dialog)
                dialog.dismiss()
            }
        }
    }
}
