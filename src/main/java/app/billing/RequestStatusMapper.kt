/*
 * Translates a Play Billing response code into a RequestStatus. The flow name only refines
 * FEATURE_NOT_SUPPORTED, and any code not listed maps to Error.
 */
package app.billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingResult

internal fun mapResponseCode(
    billingResult: BillingResult,
    inAppProductFlow: String?,
): RequestStatus = when (billingResult.responseCode) {
    BillingClient.BillingResponseCode.OK -> RequestStatus.Available
    // The flow string is matched exactly and is case-sensitive. Null or any other value gives the
    // generic FeatureNotSupported.
    BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED -> when (inAppProductFlow) {
        "subscriptions" -> RequestStatus.SubsNotSupported
        "fff" -> RequestStatus.OneTimeProductFlowNotSupported
        else -> RequestStatus.FeatureNotSupported
    }
    BillingClient.BillingResponseCode.SERVICE_DISCONNECTED -> RequestStatus.ServiceDisconnected
    BillingClient.BillingResponseCode.SERVICE_UNAVAILABLE -> RequestStatus.ServiceUnavailable
    BillingClient.BillingResponseCode.BILLING_UNAVAILABLE -> RequestStatus.BillingUnavailable
    BillingClient.BillingResponseCode.NETWORK_ERROR -> RequestStatus.NetworkError
    BillingClient.BillingResponseCode.DEVELOPER_ERROR -> RequestStatus.DeveloperError
    else -> RequestStatus.Error
}
