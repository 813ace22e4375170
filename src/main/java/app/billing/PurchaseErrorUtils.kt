/*
 * Returns true only for a PurchaseNotAllowedError whose combined text contains "ErrorCode:
 * BILLING_UNAVAILABLE" and "SubResponseCode: NO_APPLICABLE_SUB_RESPONSE_CODE", with an empty or
 * generic debug message.
 */
package app.billing

import com.revenuecat.purchases.PurchasesError
import com.revenuecat.purchases.PurchasesErrorCode

internal fun PurchasesError.isBillingUnavailable(): Boolean {
    if (code != PurchasesErrorCode.PurchaseNotAllowedError) return false
    // The underlying message comes first, then a newline only if it was non-empty, then the main
    // message.
    val full = buildString {
        underlyingErrorMessage?.let { append(it) }
        if (isNotEmpty()) append('\n')
        append(message)
    }
    if (full.isEmpty()) return false
    if (!Regex("ErrorCode:\\s*BILLING_UNAVAILABLE").containsMatchIn(full)) return false

    val subResponse = Regex("SubResponseCode:\\s*([A-Z0-9_]+)").find(full)?.groupValues?.getOrNull(1)
    if (subResponse
            == "NO_APPLICABLE_SUB_RESPONSE_CODE"
    ) {
        // The lazy match stops at the first ". ErrorCode:". For example, "DebugMessage: Billing
        // Unavailable. ErrorCode: BILLING_UNAVAILABLE" captures "Billing Unavailable", which
        // returns true.
        val debug = Regex("DebugMessage:\\s*(.*?)\\.\\s*ErrorCode:", setOf(RegexOption.DOT_MATCHES_ALL))
            .find(full)?.groupValues?.getOrNull(1)?.trim().orEmpty()
        return debug.isEmpty() || debug.equals("Billing Unavailable", ignoreCase = true)
    }
    return false
}
