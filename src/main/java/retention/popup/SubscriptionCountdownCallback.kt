/*
 * Receives the subscription product and shows or hides the VIP offer countdown on the sticky
 * retention view. It holds the activity and the view only weakly. It does nothing once either has
 * been collected or the activity is finishing or destroyed. When there is an offer, it sets a
 * discount label and starts a coroutine in the activity's lifecycle scope. That coroutine is
 * stored in the view's job and refreshes the remaining-time labels each second.
 */
package retention.popup

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import com.white.light.valvora.R
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import com.white.light.popkon.unlock.impl.adincentive.ui.PlayerStickyRetentionView
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.lang.ref.WeakReference

internal class SubscriptionCountdownCallback(
    private val activityRef: WeakReference<FragmentActivity>,
    private val viewRef: WeakReference<PlayerStickyRetentionView>
) : (PaywallProductInfo.Subscription?) -> Unit {

    override fun invoke(sub: PaywallProductInfo.Subscription?) {
        val activity = activityRef.get() ?: return
        val view = viewRef.get() ?: return
        val binding = view.binding
        if (activity.isFinishing || activity.isDestroyed) return

        if (sub != null && sub.hasOffer()) {
            binding.clVipOfferCountDown.visibility = View.VISIBLE
            val discountPercent = sub.getDiscountPercent()
            // Without a discount percent the prefix label is left empty, but the countdown still
            // runs.
            binding.tvVipOfferCountdown.text = if (discountPercent != null) {
                view.context.getString(
                    R.string.sub_vip_offer_countdown_prefix,
                    discountPercent
                )
            } else ""
            // Cancelling the previous job keeps a single ticking loop per view when this callback
            // fires again.
            view.job?.cancel()
            // Refresh the countdown labels every second until the offer expires or the view detaches.
            view.job = view.activity.lifecycleScope.launch {
                while (isActive) {
                    // Detaching from the window ends the loop but leaves the container visible.
                    // Only zero or negative remaining time hides it.
                    if (!view.isAttachedToWindow) break
                    val remaining = sub.getOfferRemainingMs()
                    if (remaining <= 0) {
                        binding.clVipOfferCountDown.visibility = View.GONE
                        break
                    }
                    view.applyVipOfferCountdownLabels(remaining)
                    delay(1000)
                }
            }
        } else {
            binding.clVipOfferCountDown.visibility = View.GONE
        }
    }
}
