/*
 * Payment-flow object that turns a failed SDK purchase into the app's own reports.
 * reportPurchaseError sends the host a numeric FAILED result when an order id exists and logs the
 * error with user and SDK ids. It forwards that log to host.onError except for a few listed
 * failure kinds, then maps the error to a PaymentError for the payment callback. The host, reached
 * through the inherited host property, must be both a result listener and an app-context provider.
 */
package app.billing

import app.log.Logger3
import app.payment.AppContextProvider
import app.payment.OrderManager
import app.payment.PaymentCallback
import app.payment.PaymentError
import app.payment.PaymentFlowBase
import app.payment.PaymentResultListener
import app.payment.PaymentResults
import app.payment.PaymentStatus
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode
import com.white.light.valvora.login.model.UserPreferencesRepository

internal class PurchaseExecutor(host: Listener) : PaymentFlowBase<PurchaseExecutor.Listener>(host) {

    fun reportPurchaseError(
        error: PurchasesError,
        orderId: String?,
        productId: String?,
        thirdProductId: String?,
        paymentCallback: PaymentCallback,
        listener: OrderManager.PaymentLoadingListener
    ) {
        // A null or empty orderId skips the FAILED result, but logging and the callback below
        // still run.
        if (!orderId.isNullOrEmpty()) {
            // Codes not listed fall to 1999; for example, PaymentPendingError yields 1003 with
            // rc_sdk_payment_pending.
            val (intCode, intMessage) = when (error.code) {
                PurchasesErrorCode.NetworkError -> Pair(1002, "rc_sdk_network_error")
                PurchasesErrorCode.PaymentPendingError -> Pair(1003, "rc_sdk_payment_pending")
                PurchasesErrorCode.StoreProblemError -> Pair(1005, "rc_sdk_store_problem")
                PurchasesErrorCode.ProductNotAvailableForPurchaseError -> Pair(1006, "rc_sdk_product_not_available")
                PurchasesErrorCode.PurchaseNotAllowedError -> Pair(1007, "rc_sdk_purchase_not_allowed")
                PurchasesErrorCode.InvalidReceiptError -> Pair(1008, "rc_sdk_invalid_receipt")
                PurchasesErrorCode.ReceiptAlreadyInUseError -> Pair(1009, "rc_sdk_receipt_already_used")
                PurchasesErrorCode.InvalidCredentialsError -> Pair(1010, "rc_sdk_invalid_credentials")
                else -> Pair(1999, "rc_sdk_unknown_error")
            }
            host.onResult(
                PaymentResults.createResult(PaymentStatus.FAILED, intCode, message = intMessage),
                paymentCallback,
                listener,
                orderId
            )
        }
        val logMessage =
            "purchaseGooglePlay purchaseWithSdk error,uid=${UserPreferencesRepository.getInstance().getUserId()},appUserId=${Purchases.sharedInstance.appUserID},orderId=$orderId,productId=$productId,thirdProductId=$thirdProductId,$error"
        Logger3.logError(
            "PaymentFlowManager",
            logMessage
        )

        // Text is built only for PurchaseNotAllowedError. It joins the underlying error message
        // and the SDK message with a newline; for every other code the string stays empty.
        val message = buildString {
            if (error.code == PurchasesErrorCode.PurchaseNotAllowedError) {
                error.underlyingErrorMessage?.let { append(it) }
                if (isNotEmpty()) append('\n')
                append(error.message)
            }
        }

        // Searches that text, ignoring case, for an insufficient-funds sub-response code; an empty
        // message skips the regex and counts as false.
        val isInsufficientFunds = message.isNotEmpty() && Regex(
            "SubResponseCode:\\s*PAYMENT_DECLINED_DUE_TO_INSUFFICIENT_FUNDS\\b",
            RegexOption.IGNORE_CASE
        ).containsMatchIn(message)

        // Insufficient funds, billing unavailable, store problems and network errors are kept out
        // of host.onError; every other failure is forwarded.
        if (
            !isInsufficientFunds
            && !error.isBillingUnavailable()
            && error.code != PurchasesErrorCode.StoreProblemError
            && error.code != PurchasesErrorCode.NetworkError
        ) {
            host.onError(logMessage)
        }

        // Branches are checked in order, so isBillingUnavailable wins over any code match;
        // OperationAlreadyInProgressError becomes PurchaseInProgressError, and anything unmatched
        // becomes PurchaseError.
        val paymentError = when {
            error.isBillingUnavailable() -> PaymentError.BillingServiceUnavailable
            error.code == PurchasesErrorCode.NetworkError -> PaymentError.NetworkError
            error.code == PurchasesErrorCode.PaymentPendingError -> PaymentError.PaymentPendingError
            error.code == PurchasesErrorCode.StoreProblemError -> PaymentError.StoreProblemError
            error.code == PurchasesErrorCode.OperationAlreadyInProgressError -> PaymentError.PurchaseInProgressError
            else -> PaymentError.PurchaseError
        }
        // Called on every path, whether or not a FAILED result was sent, with the full error text
        // and true as the third argument.
        paymentCallback.onPaymentFailed(
            paymentError,
            error.toString(),
            true
        )
    }

    internal interface Listener : PaymentResultListener, AppContextProvider
}
