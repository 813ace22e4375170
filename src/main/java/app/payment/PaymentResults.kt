/*
 * Builds ClientPaymentResult values from a PaymentStatus and reads them back. The status is stored
 * as its value and mapped back by matching that value against every PaymentStatus entry.
 */
package app.payment

import com.white.light.valvora.iap.net.ClientPaymentResult

fun createResult(
    status: PaymentStatus,
    errorCode: Int? = null,
    orderId: String? = null,
    message: String? = null
): ClientPaymentResult {
    // The arguments go in the constructor's order, and the last one is always the fixed string
    // "PLAY_STORE".
    return ClientPaymentResult(
        status.value,
        errorCode,
        message,
        orderId,
        null,
        null,
        "PLAY_STORE"
    )
}

fun ClientPaymentResult.toStatus(): PaymentStatus? {
    // Returns null when the stored status matches no PaymentStatus value, so both checks below
    // then return false.
    return PaymentStatus.values().firstOrNull { it.value == this.status }
}

fun ClientPaymentResult.isPendingOrApproved(): Boolean {
    return toStatus() == PaymentStatus.PENDING ||
           toStatus() == PaymentStatus.APPROVE
}

fun ClientPaymentResult.isSuccess(): Boolean {
    return toStatus() == PaymentStatus.SUCCESS
}

/** The same functions for callers that name the file, as PaymentResults.isSuccess(result). */
object PaymentResults {
    /**
     * The fully qualified name reaches the top-level function instead of calling this member
     * again.
     */
    fun createResult(status: PaymentStatus, errorCode: Int? = null, orderId: String? = null, message: String? = null) =
        app.payment.createResult(status, errorCode, orderId, message)
    fun isSuccess(result: ClientPaymentResult) = result.isSuccess()
    fun isPendingOrApproved(result: ClientPaymentResult) = result.isPendingOrApproved()
}
