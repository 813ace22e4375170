/*
 * Fetches paywall detail for a cold start. On success it passes a FetchStoreProductsTask with no
 * listener to PaywallRepository.ensureInitialized, so any loaded store products reach only
 * savePaywallProducts, because every listener call there is null-safe. A result that is not a
 * success is only logged.
 */
package paywall3

import app.log.Logger3
import app.widgets.PaywallEmptyCallback
import com.white.light.valvora.iap.net.PaywallDetailRequest
import com.white.light.valvora.iap.net.PaywallDetailResponse
import com.white.light.valvora.iap.paywall.PaywallRepository
import com.white.light.valvora.network.ApiResult
import com.white.light.valvora.network.NetworkRxUtils
import com.white.light.valvora.network.awaitSingle

suspend fun preloadPaywallProducts() {
    // The request carries the repository's current paywallViewCount and the trigger string
    // "cold_start".
    val detailRequest = PaywallDetailRequest(
        PaywallRepository.paywallViewCount,
        "cold_start"
    )
    
    val api = NetworkRxUtils.unwrapped(PaywallRepository.offerApiLazy.value.paywallDetail(detailRequest))
    // Suspends until the unwrapped call completes; the ApiResult is branched on below.
    val result = api.awaitSingle()

    when (result) {
        is ApiResult.Success<PaywallDetailResponse> -> {
            val response = result.data
            Logger3.logWithLevel(
                "PaywallRepository",
                12,
                "preloadPaywallProducts Success: $result",
                false
            )
            PaywallRepository.ensureInitialized(
                tag = "fetchStoreProducts",
                onSuccess = FetchStoreProductsTask(
                    detailResponse = response,
                    callback = null
                ),
                onFailure = PaywallEmptyCallback(null, 1)
            )
        }
        else -> {
            Logger3.logWithLevel(
                "PaywallRepository",
                12,
                "preloadPaywallProducts: $result",
                false
            )
        }
    }
}
