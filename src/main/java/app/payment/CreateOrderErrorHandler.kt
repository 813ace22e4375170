/*
 * Handles a failed create-order call. It logs and reports one message with the error code, user
 * ids, product id and orderFrom. It then passes an ErrorResult with the throwable's message and
 * the code, which may be null, to the OrderResultHandler.
 */
package app.payment

import app.log.Logger3
import com.white.light.valvora.login.model.UserPreferencesRepository

internal class CreateOrderErrorHandler(
    private val request: CreateOrderParams,
    private val onError: OrderResultHandler
) : (Throwable, Int?) -> Unit {
    override fun invoke(throwable: Throwable, code: Int?) {
        val throwableMessage: String? = throwable.message
        val uid: String? = UserPreferencesRepository.HOLDER.getInstance().getUserId()
        val appUserId = OrderManager.currentAppUserId()
        val productId = request.productId
        // Null when orderFrom is absent, and the message then shows "null".
        val orderFrom = request.orderFrom?.value
        val message =
            "createOrder Error code=$code,$throwableMessage,uid=$uid,appUserId=$appUserId,productId=$productId,orderFrom=${orderFrom}"
        Logger3.logError("PaymentFlowManager", message)
        OrderManager.reportError(message)
        onError(
            OrderResult.ErrorResult(
                throwable.message,
                code
            )
        )
    }
}
