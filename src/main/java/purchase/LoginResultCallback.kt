/*
 * Handles the result of one RevenueCat logIn request. A result is dropped when its stored counter
 * value no longer matches RevenueCatManager.loginAttemptCounter. Otherwise success invokes the
 * callback with true, and a network error on an early attempt posts a BillingRetryTask on
 * RevenueCatManager.mainHandler with a doubling delay. Any other error, or a network error on the
 * last attempt, invokes the callback with false and reports the message through OrderManager.
 */
package purchase

import com.revenuecat.purchases.CustomerInfo
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesErrorCode
import com.revenuecat.purchases.interfaces.LogInCallback
import app.log.Logger3
import app.payment.OrderManager as PurchaseOrders

/**
 * With a limit of 3, only attempts 0 and 1 schedule a retry, because the check is attempt < 2.
 */
private const val MAX_LOGIN_ATTEMPTS = 3

private const val LOGIN_BACKOFF_BASE_MS = 800L

class LoginResultCallback(
    val requestId: String,
    val userId: Int,
    val attempt: Int,
    val callback: ((Boolean) -> Unit)?,
) : LogInCallback {
    override fun onReceived(
        customerInfo: CustomerInfo,
        created: Boolean,
    ) {
        // userId holds the counter value captured in changeUserId, so a newer login has moved the
        // counter on and this result is dropped without calling the callback.
        if (userId != RevenueCatManager.loginAttemptCounter.get()) {
            return
        }

        val appUserId = Purchases.sharedInstance.appUserID
        Logger3.i(
            "RevenueCatManager",
            msg = "RC_LOGIN success, userId=$requestId, created=$created, appUserId=$appUserId",
        )
        callback?.invoke(true)
    }

    override fun onError(error: com.revenuecat.purchases.PurchasesError) {
        if (userId != RevenueCatManager.loginAttemptCounter.get()) {
            return
        }

        val code = error.code
        val message = "RC_LOGIN failed, userId=$requestId, attempt=$attempt, code=$code, error=$error"

        Logger3.e("RevenueCatManager", msg = message)

        // 网络异常：延迟重试
        if (code == PurchasesErrorCode.NetworkError && attempt < MAX_LOGIN_ATTEMPTS - 1) {
            // The delay doubles per attempt: attempt 0 waits 800 ms and attempt 1 waits 1600 ms.
            val delayMs = LOGIN_BACKOFF_BASE_MS * (1L shl attempt)
            Logger3.i(
                "RevenueCatManager",
                msg = "RC_LOGIN retry_scheduled, userId=$requestId, nextAttempt=${attempt + 1}, delayMs=$delayMs",
            )
            RevenueCatManager.mainHandler.postDelayed(
                BillingRetryTask(requestId, userId, attempt, callback),
                delayMs,
            )
            return
        }

        // 其他异常：报错并停止
        callback?.invoke(false)
        PurchaseOrders.reportError(message)
    }
}
