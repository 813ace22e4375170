/*
 * Dismisses the store's loading dialog when fetching turns false. A true value, or no dialog,
 * changes nothing.
 */
package handlers

import androidx.lifecycle.Observer
import com.white.light.valvora.paywall.ui.ValvoraStoreActivity

/** Closes the store's loading dialog once the paywall request has finished. */
class FetchingStateObserver(
    private val activity: ValvoraStoreActivity,
    private val kind: Int,
) : Observer<Boolean> {
    override fun onChanged(fetching: Boolean) {
        if (!fetching) activity.loadingDialog?.dismiss()
    }
}
