package paywall3

import app.log.Logger3
import com.white.light.valvora.iap.net.PaywallDetailRequest
import com.white.light.valvora.iap.net.PaywallDetailResponse
import com.white.light.valvora.iap.paywall.PaywallRepository
import com.white.light.valvora.network.ApiResult
import com.white.light.valvora.network.NetworkRxUtils
import com.white.light.valvora.network.awaitSingle

/**
 * Fetches the cold-start paywall and caches its store products before any screen needs them.
 */
suspend fun preloadPaywallProducts() {
    val detailRequest = PaywallDetailRequest(
        PaywallRepository.getPaywallViewCount(),
        "cold_start"
    )
    
    val api = NetworkRxUtils.toSafeSingle(PaywallRepository.offerApi.paywallDetail(detailRequest))
    val result = api.awaitSingle()

    when (result) {
        is ApiResult.ApiResultSuccess<PaywallDetailResponse> -> {
            val response = result.data
            Logger3.logWithLevel(
                "PaywallRepository",
                12,
                "preloadPaywallProducts Success: $result",
                false
            )
            // No listener is passed, so the only visible effect is the saved product list.
            PaywallRepository.ensureInitialized(
                tag = "fetchStoreProducts",
                onInitialized = FetchStoreProductsTask(
                    detailResponse = response,
                    callback = null
                ),
                onFailure = PaywallFailureHandler(null)
            )
        }
        else -> {
            // Failures are only logged, so a failed preload leaves nothing cached and nobody is
            // told.
            Logger3.logWithLevel(
                "PaywallRepository",
                12,
                "preloadPaywallProducts: $result",
                false
            )
        }
    }
}
