/*
 * Bridges a Boolean init result to two callbacks: exactly one runs per call, and only the failure
 * path logs.
 */
package paywall3

import app.log.Logger3

/**
 * The RevenueCat-initialisation result of PaywallRepository.ensureInitialized: true runs
 * [onSuccess], false logs under [tag] and runs [onFailure].
 */
class AdManager(
    private val tag: String,
    private val onSuccess: () -> Unit,
    private val onFailure: () -> Unit,
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) {
            onSuccess()
        } else {
            Logger3.log("PaywallRepository", "$tag ensureInitialized failed")
            onFailure()
        }
    }
}
