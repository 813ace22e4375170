/*
 * Models the three outcomes of an order request as a sealed hierarchy, so a when over it can cover
 * every case without an else.
 */
package app.payment

import com.white.light.valvora.iap.net.ActivityMetaDTO
import com.white.light.valvora.iap.net.StorePayload

sealed class OrderResult {
    /**
     * Only the success case carries a non-null order id and third product id.
     */
    data class SuccessResult(val orderId: String, val thirdProductId: String, val activityInfo: ActivityMetaDTO?, val storeOrderId: String?, val storePayload: StorePayload?) : OrderResult()
    data class ErrorResult(val error: String?, val code: Int?) : OrderResult()
    data class UnAuthenticatedResult(val error: String?) : OrderResult()
}
