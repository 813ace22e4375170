/*
 * Waits for a subscription offer and, the first time a non-null offer arrives for this activity,
 * shows a discount dialog for it. Before doing anything else, the listener unregisters the
 * listener held in the shared Ref, so it handles at most one offer. If that Ref is still empty, it
 * throws instead.
 */
package app.home

import app.payment.OrderFrom
import app.payment.OrderSource
import app.payment.ReportEntrance
import app.paywall.handlers.SubscriptionDiscountDialog
import com.white.light.valvora.MainActivity
import com.white.light.valvora.iap.paywall.PaywallProductInfo
import kotlin.jvm.internal.Ref
import services.MembershipManager

class OneShotSubscriptionListener(
    @JvmField val activity: MainActivity,
    @JvmField val subscriptionRef: Ref.ObjectRef<MembershipManager.SubscriptionOfferListener>
) : MembershipManager.SubscriptionOfferListener {
    override fun onSubscriptionOffer(sub: PaywallProductInfo.Subscription?) {
        // 一次性监听，回调后立即注销
        activity.getMembershipManager()?.removeSubscriptionOfferListener(
            subscriptionRef.element
                ?: throw UninitializedPropertyAccessException("lateinit property oneShotSubscriptionOfferListener has not been initialized")
        )
        // legacyFlag is set only when an offer is shown, so a null offer leaves the dialog
        // available; once the flag is set, later offers are dropped.
        if (activity.legacyFlag) return
        if (sub != null) {
            activity.legacyFlag = true
            // 展示折扣弹窗
            val dialog = SubscriptionDiscountDialog.createFromProduct(
                activity = activity,
                product = sub,
                dramaId = activity.profileHolder.value?.getHistoryItem()?.dramaId,
                orderFrom = OrderFrom.VipRecharge,
                orderSource = OrderSource.VipRecharge,
                reportEntrance = ReportEntrance.HomeDiscountPopup,
                showSuccessToast = false,
                refreshProductsOnSuccess = true,
                onSuccess = null
            )
            // createFromProduct may return null, in which case nothing is shown.
            dialog?.moduleName = "home_page"
            dialog?.show()
        }
    }
}
