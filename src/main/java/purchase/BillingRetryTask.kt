/*
 * A Runnable for a delayed retry of the RevenueCat login. It carries the request id, the next
 * attempt number and the callback into a new LoginResultCallback.
 */
package purchase

import com.revenuecat.purchases.Purchases

/**
 * Tries the RevenueCat login again (attempt + 1), unless a newer login has started meanwhile.
 */
class BillingRetryTask(
    private val requestId: String,
    private val counter: Int,
    private val attempt: Int,
    private val callback: ((Boolean) -> Unit)?,
) : Runnable {
    override fun run() {
        // The counter is compared with the value this task was made with. A different value means
        // this retry belongs to an older login, so it stops without calling logIn.
        if (counter != RevenueCatManager.loginAttemptCounter.get()) return
        Purchases.sharedInstance.logIn(requestId, LoginResultCallback(requestId, counter, attempt + 1, callback))
    }
}
