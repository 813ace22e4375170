/*
 * Logs a create-order response with both user ids and copies orderId, thirdProductId,
 * activityInfo, storeOrderId and storePayload into an OrderResult.SuccessResult. That result is
 * handed to the OrderResultHandler.
 */
package app.payment

import app.log.Logger3
import com.white.light.valvora.iap.net.OrderCreateResponse
import com.white.light.valvora.login.model.UserPreferencesRepository

internal class CreateOrderSuccessHandler(
    private val onSuccess: OrderResultHandler
) : (OrderCreateResponse) -> Unit {
    override fun invoke(orderCreateResponse: OrderCreateResponse) {
        val uid: String? = UserPreferencesRepository.HOLDER.getInstance().getUserId()
        val appUserId = OrderManager.currentAppUserId()
        Logger3.log(
            "PaymentFlowManager",
            12,
            "createOrder Success $orderCreateResponse,uid=$uid,appUserId=$appUserId",
            false
        )
        // `also` runs onSuccess with the new result and returns it, and invoke then discards the
        // returned value.
        OrderResult.SuccessResult(
            orderId = orderCreateResponse.orderId,
            thirdProductId = orderCreateResponse.thirdProductId,
            activityInfo = orderCreateResponse.activityInfo,
            storeOrderId = orderCreateResponse.storeOrderId,
            storePayload = orderCreateResponse.storePayload
        ).also(onSuccess)
    }
}
