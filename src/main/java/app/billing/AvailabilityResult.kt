/*
 * An immutable record of one check. The three getters are second names for available, reason and
 * env, and the typealias gives the class a second name.
 */
package app.billing

/**
 * The outcome of one billing availability check (RevenueCatManager reads it as
 * BillingAvailabilityResult, with isAvailable, status and versionInfo).
 */
data class AvailabilityResult(
    val available: Boolean,
    val reason: RequestStatus,
    val responseCode: Int?,
    val debugMessage: String?,
    val inAppSupported: Boolean?,
    val subsSupported: Boolean?,
    val env: PackManager?,
) {
    val isAvailable: Boolean get() = available
    val status: RequestStatus get() = reason
    val versionInfo: PackManager? get() = env
}

typealias BillingAvailabilityResult = AvailabilityResult
