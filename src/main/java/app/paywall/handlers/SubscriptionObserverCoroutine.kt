/*
 * Suspends while collecting the store view model's offer events, until the flow completes or the
 * caller is cancelled.
 */
package app.paywall.handlers

import com.white.light.valvora.paywall.ui.ValvoraStoreActivity

/** 收集订阅商品事件，逐个弹出支付弹窗。 */
internal suspend fun observeSubscriptionOffers(act: ValvoraStoreActivity) {
    act.viewModel.offerEventsFlow.collect(SubscriptionEmitter(act))
}
