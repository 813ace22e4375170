package viewaction

import android.view.View
import com.white.light.valvora.push.impl.ui.PushPermissionDialog

/** Kind 3: the close icon of PushPermissionDialog runs its negative listener, then closes it. */
class CloseClickListener(private val target: Any, private val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            3 -> {
                val dialog = target as PushPermissionDialog
                dialog.negativeListener.invoke(dialog)
                dialog.dismiss()
            }
        }
    }
}
