/*
 * Sets up RevenueCat once per process and keeps its signed-in user in step with the app user.
 * changeUserId checks the id, calls ensureInitialized if needed, and calls logIn only when the
 * current RevenueCat user differs or is anonymous. Each login is tagged with a fresh
 * loginAttemptCounter value so LoginResultCallback can ignore older results. ensureInitialized
 * configures Purchases under initLock and then starts a Play billing client, whose availability
 * event goes through reportOnce from either the connection listener or a timeout task posted on
 * the main thread.
 */
package purchase

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.PendingPurchasesParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.PurchasesConfiguration
import app.payment.OrderManager as PurchaseOrders
import app.billing.BillingConnectionListener
import app.billing.BillingClientHolder
import app.billing.BillingAvailabilityResult
import app.report.ReportUtil
import app.log.Logger3
import process.ProcessChecker
import appcontext.AppContextHolder
import listener.BillingUpdatesListener
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Delay after startConnection before the timeout task posted with the billing client runs.
 */
private const val BILLING_CLIENT_TIMEOUT_MS = 5000L

object RevenueCatManager {
    /**
     * Guards configuration so two threads that both pass the first initialized check cannot both
     * call Purchases.configure.
     */
    val initLock = Any()

    /**
     * Volatile so the unlocked fast-path read in ensureInitialized sees a write made inside
     * initLock by another thread.
     */
    @Volatile
    var initialized = false

    /**
     * Set before any client is built, so later calls return at once even while the first setup is
     * still connecting.
     */
    @Volatile
    var billingSetupStarted = false

    val mainHandler = Handler(Looper.getMainLooper())

    // 每次登录请求递增，用于丢弃过期的登录回调
    val loginAttemptCounter = AtomicInteger(0)

    fun changeUserId(
        rawUserId: String?,
        callback: ((Boolean) -> Unit)? = null,
    ) {
        // Null, empty and whitespace-only ids all fail here, and the callback gets false.
        val userId = rawUserId?.takeIf { it.isNotBlank() }
        if (userId == null) {
            Logger3.e("RevenueCatManager", msg = "changeUserId fail invalid_user, rawUserId=$rawUserId")
            callback?.invoke(false)
            return
        }

        if (!isInitialized()) {
            // Initialization returns false outside the main process, in which case the error is
            // logged and reported and the callback gets false.
            if (!ensureInitialized(AppContextHolder.requireApplicationContext(), userId)) {
                val message = "changeUserId init_failed, userId=$userId, isInitialized=${isInitialized()}"
                Logger3.e("RevenueCatManager", msg = message)
                PurchaseOrders.reportError(message)
                callback?.invoke(false)
                return
            }
        }

        val appUserId = getAppUserIdOrNull().orEmpty()
        val anonymous = isAnonymousUser()

        Logger3.i(
            "RevenueCatManager",
            msg = "changeUserId check, userId=$userId, appUserId=$appUserId, isAnonymous=$anonymous",
        )

        // Example: userId "42" with a non-anonymous appUserId "42" skips login and reports
        // success, while appUserId "7" or an anonymous id triggers logIn.
        if (userId != appUserId || isAnonymousUser()) {
            val isAnonymous = isAnonymousUser()
            Logger3.i(
                "RevenueCatManager",
                msg = "changeUserId need_login, userId=$userId, appUserId=$appUserId, isAnonymous=$isAnonymous",
            )

            // The counter value goes into the callback's userId slot and the attempt starts at 0;
            // the user id string is passed as requestId for logging.
            val attempt = loginAttemptCounter.incrementAndGet()
            Purchases.sharedInstance.logIn(userId, LoginResultCallback(userId, attempt, 0, callback))
            return
        }

        Logger3.i(
            "RevenueCatManager",
            msg = "changeUserId success, userId=$userId, appUserId=$appUserId",
        )
        callback?.invoke(true)
    }

    /**
     * Returns null before configuration, so callers never read Purchases.sharedInstance until
     * initialized is true.
     */
    fun getAppUserIdOrNull(): String? =
        if (!isInitialized()) {
            null
        } else {
            Purchases.sharedInstance.appUserID
        }

    fun isInitialized() = initialized

    fun ensureInitialized(
        context: Context,
        userId: String?,
    ): Boolean {
        if (initialized) {
            return true
        }

        // Returns false without configuring outside the main process or with a blank user id; the
        // flag stays false, so a later call can try again.
        if (!ProcessChecker.isMainProcess(context)) {
            Logger3.i("RevenueCatManager", msg = "ensureInitializedInternal skipped, not MainProcess")
            return false
        }

        val finalUserId = userId?.takeIf { it.isNotBlank() }
        if (finalUserId == null) {
            Logger3.i("RevenueCatManager", msg = "ensureInitializedInternal skipped, userId_blank")
            return false
        }

        synchronized(initLock) {
            // Checked again under the lock because another thread may have finished configuring
            // while this one waited.
            if (initialized) {
                Logger3.i("RevenueCatManager", msg = "ensureInitializedInternal skipped, isInitialized=true")
                return true
            }

            val rcKey = "YOUR_REVENUECAT_API_KEY"

            val configuration =
                PurchasesConfiguration
                    .Builder(context, rcKey)
                    .appUserID(finalUserId)
                    .build()

            Purchases.configure(configuration)
            // Set before setupBillingClient, so Purchases.configure is not run a second time
            // whatever happens during billing setup.
            initialized = true

            Logger3.i(
                "RevenueCatManager",
                msg = "ensureInitializedInternal success, userId=$finalUserId, appUserId=${Purchases.sharedInstance.appUserID}",
            )

            setupBillingClient(context)
            return true
        }
    }

    fun isAnonymousUser(): Boolean {
        val appUserId = getAppUserIdOrNull()
        // Before initialization or with a blank id the user counts as anonymous, which makes
        // changeUserId log in.
        if (appUserId.isNullOrBlank()) {
            return true
        }
        return appUserId.contains("\$RCAnonymousID")
    }

    fun setupBillingClient(context: Context) {
        if (billingSetupStarted) {
            return
        }
        billingSetupStarted = true

        val appContext = context.applicationContext
        val handler = Handler(Looper.getMainLooper())
        // Builds the availability event from the result; the two version fields are added only
        // when versionInfo is present, and each is null when its version is null.
        val reportOnce =
            { result: BillingAvailabilityResult ->
                val params =
                    mutableMapOf<String, Any?>(
                        "is_available" to result.isAvailable,
                        "reason" to result.status.name,
                        "in_app_supported" to result.inAppSupported,
                        "subs_supported" to result.subsSupported,
                        "billing_response_code" to result.responseCode,
                        "billing_debug_message" to result.debugMessage,
                    )
                result.versionInfo?.let {
                    params["play_store_version"] = it.playStoreVersion?.toString()
                    params["gms_version"] = it.gmsVersion?.toString()
                }
                ReportUtil.report("google_play_billing_availability_check", params)
            }

        val pendingParams =
            PendingPurchasesParams
                .newBuilder()
                .enableOneTimeProducts()
                .build()

        val billingClient =
            BillingClient.newBuilder(appContext)
                .setListener(BillingUpdatesListener())
                .enablePendingPurchases(pendingParams)
                .build()
        // Shared by the timeout task and the connection listener, which both receive it together
        // with reportOnce.
        val reported = AtomicBoolean(false)
        val timeoutTask =
            BillingClientHolder(appContext, handler, billingClient, reportOnce, reported)
        // The billing client is the message token, so the pending timeout can be found or removed
        // through the Handler by that object.
        handler.postAtTime(
            timeoutTask,
            billingClient,
            SystemClock.uptimeMillis() + BILLING_CLIENT_TIMEOUT_MS,
        )
        billingClient.startConnection(
            BillingConnectionListener(appContext, handler, billingClient, reportOnce, reported),
        )
    }
}
