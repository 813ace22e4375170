/*
 * Routes one callback result by kind: kind 0 treats target as an AUIShortVideoSettingPanel and
 * result as a Boolean and passes both to onToggleChanged. Any other kind treats target as a
 * PaywallProductsCallbackImpl and result as a PaywallDetailResponse, logs the response, then hands
 * PaywallRepository.ensureInitialized a FetchStoreProductsTask and a PaywallFailureHandler, both
 * built over that same impl. A target or result of the wrong type makes the cast throw.
 */
package com.alivc.player.playerkits.shortvideolist.component

import com.white.light.valvora.iap.net.PaywallDetailResponse
import com.white.light.valvora.iap.paywall.PaywallRepository
import kotlin.jvm.functions.Function1
import app.log.Logger3
import paywall3.FetchStoreProductsTask
import paywall3.PaywallFailureHandler
import paywallui.PaywallLoader.PaywallProductsCallbackImpl

class BranchedCallback(
    val target: Any,
    val kind: Int
) :
    Function1<Any?, Unit> {
    override fun invoke(result: Any?) {
        if (this.kind == 0) {
            AUIShortVideoSettingPanel.onToggleChanged(this.target as AUIShortVideoSettingPanel, result as Boolean)
        } else {
            val impl = this.target as PaywallProductsCallbackImpl
            val response = result as PaywallDetailResponse
            Logger3.d(
                "PaywallRepository",
                12,
                "getPaywallDetail Success: $response",
                false
            )
            PaywallRepository.ensureInitialized(
                "fetchStoreProducts", FetchStoreProductsTask(
                    response,
                    impl
                ), PaywallFailureHandler(impl)
            )
        }
    }
}
