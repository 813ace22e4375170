/*
 * In BillingConnectionListener only Available makes a result available; every other value names a
 * reason billing cannot be used.
 */
package app.billing

/** Whether Google Play Billing can be used, as the availability check found it. */
enum class RequestStatus {
    Available,
    SubsNotSupported,
    OneTimeProductFlowNotSupported,
    FeatureNotSupported,
    ServiceDisconnected,
    ServiceUnavailable,
    BillingUnavailable,
    NetworkError,
    DeveloperError,
    Error,
}
