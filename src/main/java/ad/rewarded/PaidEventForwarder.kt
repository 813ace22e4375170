/*
 * Handles each paid event from a rewarded ad by first passing the value to the forwarding callback
 * and then reporting the revenue to the backend in a signed request. The signature covers a query
 * string built from the response id, placement, ad unit, currency, precision and micros. It also
 * uses a timestamp and the value from ApiUrlSigner.createSign, which is sent as the nonce.
 */
package ad.rewarded

import ad.api.AdConfigLoader
import security.ApiUrlSigner
import com.google.android.gms.ads.AdValue
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.rewarded.RewardedAd
import com.white.light.valvora.ad.net.AdReportRevenueRequest
import com.white.light.valvora.network.NetworkRxUtils

internal class PaidEventForwarder(
    private val callback: ForwardingAdCallback,
    private val rewardedAd: RewardedAd,
    private val placementId: String
) : OnPaidEventListener {

    override fun onPaidEvent(adValue: AdValue) {
        callback.onAdPaid(
            valueMicros = adValue.valueMicros,
            currencyCode = adValue.currencyCode,
            precisionType = adValue.precisionType
        )

        val secretKey = ApiUrlSigner.createSign()
        // Unix time in seconds, used for both the signature and the request body.
        val timestamp = System.currentTimeMillis() / 1000
        // A missing response id, or an ad unit id that is not cached, becomes an empty string in
        // both the signed string and the request.
        val responseId = rewardedAd.responseInfo.responseId ?: ""
        val adUnitId = AdConfigLoader.getCachedPlacement(placementId) ?: ""
        val currencyCode = adValue.currencyCode
        val precision = adValue.precisionType
        val valueMicros = adValue.valueMicros

        val stringToSign = "&ad_response_id=$responseId&placement_id=$placementId&ad_unit_id=$adUnitId&currency_code=$currencyCode&precision=$precision&value_micros=$valueMicros"
        val signature = ApiUrlSigner.signQuery(timestamp, stringToSign, secretKey)

        val request = AdReportRevenueRequest(
            adResponseId = rewardedAd.responseInfo.responseId ?: "",
            placementId = placementId,
            adUnitId = AdConfigLoader.getCachedPlacement(placementId) ?: "",
            valueMicros = adValue.valueMicros,
            currencyCode = adValue.currencyCode,
            precision = adValue.precisionType,
            signature = signature,
            timestamp = timestamp,
            nonce = secretKey
        )

        // The outcome is only logged, and a failed report does not undo the onAdPaid call that was
        // already made.
        NetworkRxUtils.subscribeResult(
            NetworkRxUtils.toSafeSingleAlt(AdConfigLoader.apiService.getValue().reportRevenue(request)),
            onSuccess = { it.logRevenueResponse(request) },
            onError = { it.logRevenueError() }
        )
    }

}
