/*
 * Observes a Boolean and dismisses the store activity's loading dialog when the value is true; a
 * false value leaves the dialog as it is.
 */
package handlers

import androidx.lifecycle.Observer
import com.white.light.valvora.paywall.ui.ValvoraStoreActivity

/** Closes the store's loading dialog when the paywall came back without products. */
class HolderLambda(
    private val activity: ValvoraStoreActivity,
    private val kind: Int,
) : Observer<Boolean> {
    override fun onChanged(empty: Boolean) {
        if (empty) activity.loadingDialog?.dismiss()
    }
}
