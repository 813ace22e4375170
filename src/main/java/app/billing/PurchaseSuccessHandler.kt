/*
 * Handles a completed SDK purchase by logging it with the stored user id, the SDK app user id, the
 * captured order and product ids and the store transaction id. It then reports a SUCCESS result to
 * the host. The captured orderId identifies the order to the host, while the result itself carries
 * the store transaction's order id.
 */
package app.billing

import app.log.Logger3
import app.payment.OrderManager
import app.payment.PaymentCallback
import app.payment.PaymentResults
import app.payment.PaymentStatus
import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.models.StoreTransaction
import com.white.light.valvora.login.model.UserPreferencesRepository

internal class PurchaseSuccessHandler(
    private val orderId: String,
    private val productId: String,
    private val thirdProductId: String,
    private val executor: PurchaseExecutor,
    private val paymentCallback: PaymentCallback,
    private val listener: OrderManager.PaymentLoadingListener
) : (StoreTransaction?, CustomerInfo) -> Unit {
    /**
     * customerInfo is not read; only the transaction and the captured ids feed the log and the
     * result.
     */
    override fun invoke(transaction: StoreTransaction?, customerInfo: CustomerInfo) {
        val uid = UserPreferencesRepository.getInstance().getUserId()
        val appUserID = Purchases.sharedInstance.appUserID
        // The transaction may be null, and then both transactionId and the result's orderId are
        // null.
        val transactionId = transaction?.orderId
        Logger3.log(
            "PaymentFlowManager",
            12,
            "purchaseGooglePlay purchaseWithSdk success,uid=$uid,appUserID=$appUserID,orderId=$orderId,productId=$productId,thirdProductId=$thirdProductId,transactionId=$transactionId",
            false
        )
        executor.host.onResult(
            PaymentResults.createResult(
                PaymentStatus.SUCCESS,
                null,
                orderId = transaction?.orderId
            ),
            paymentCallback,
            listener,
            orderId
        )
    }
}
