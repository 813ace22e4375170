/*
 * Bridges the pendant view's listener events to FirstRechargePendantServiceImpl and to a
 * PaywallPresenter popup. The activity, scene, drama id provider and options given at construction
 * are passed unchanged to every showPendant and removePendant call, so the pendant is always shown
 * or removed for the same page and scene. A popular window tag on the decor view tells the service
 * whether the popup is open.
 */
package pendant

import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.paywall.handlers.PaywallPresenter
import com.white.light.valvora.R
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.valvora.paywall.impl.FirstRechargePendantServiceImpl
import com.white.light.valvora.paywall.ui.FirstRechargePendantView
import services.FirstRechargePendantService

/**
 * What the first-recharge pendant's gestures do: a tap on the expanded pendant opens the
 * first-recharge popup, the close button removes the pendant, and the end of the offer's countdown
 * removes it and asks for the offer again.
 */
class PendantCallback(
    private val activity: FragmentActivity,
    private val dramaIdProvider: () -> String?,
    private val scene: FirstRechargePendantService.Scene,
    parent: ViewGroup,
    private val options: FirstRechargePendantService.Options,
    private val service: FirstRechargePendantServiceImpl,
) : FirstRechargePendantView.Listener {

    /**
     * Goes through remove(), so options.onPendantRemoved also fires for the close button.
     */
    override fun onDismissed(product: PaywallProductInfo.ActivityOffersCoin) = remove()

    override fun onProductSelected(product: PaywallProductInfo.ActivityOffersCoin) {
        val decorView = activity.window.decorView
        // dramaIdProvider is called at tap time, so the popup gets the drama that is current when
        // the user taps, not the one at construction.
        val popup = PaywallPresenter(
            activity = activity,
            dramaId = dramaIdProvider(),
            offerData = product,
            entryType = PaywallPresenter.Mode.PaywallQuery,
            playerOpen = scene,
            soldOut = false,
            onPaymentSuccess = null,
            onAdWindowReady = null,
        )
        // While the popup is open the pendant's service knows it (the pendant hides under it when
        // its options ask so); it shows again once the popup is gone.
        decorView.setTag(R.id.first_recharge_popup_visible, true)
        // On dismiss the tag is cleared before showPendant runs, so the service already sees the
        // popup as gone when it shows the pendant again.
        popup.setOnDismissListener {
            decorView.setTag(R.id.first_recharge_popup_visible, null)
            service.showPendant(activity, scene, dramaIdProvider, options)
        }
        popup.show()
        if (options.hideOnPopup) service.showPendant(activity, scene, dramaIdProvider, options)
    }

    override fun onPurchase(product: PaywallProductInfo.ActivityOffersCoin) {
        // The offer's time is over.
        remove()
        service.refreshPaywall()
    }

    /**
     * Every removal calls removePendant before onPendantRemoved, so the owner's callback runs
     * after the pendant is gone; a null onPendantRemoved is skipped.
     */
    private fun remove() {
        service.removePendant(activity, scene)
        options.onPendantRemoved?.invoke()
    }
}
