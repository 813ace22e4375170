package com.white.light.valvora.attribution

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import logging.ErrorLogger
import eventbus.EventBus
import eventbus.EventScopes
import eventbus.EventType
import kotlinx.coroutines.launch
import app.log.Logger3
import startup.InitTask
import app.clipboard.CacheStore

/**
 * GAID (Google Advertising ID) initialization task.
 *
 * This task handles fetching and caching the Google Advertising ID.
 *
 * ## Features:
 * - **First Launch**: Fetches GAID synchronously when no successful fetch has been recorded
 * - **Caching**: Stores GAID locally and refreshes it in the background once the
 *   refresh interval has passed
 * - **Timeout Protection**: On the first fetch, publishes an empty result if the
 *   fetch does not finish within 2 seconds
 *
 * ## Privacy:
 * - Returns empty string when "Limit Ad Tracking" is enabled
 * - Gracefully handles Google Play Services unavailability
 *
 */
class GaidInitTask : InitTask {

    companion object {
        const val GOOGLE_ADS_ID = "GOOGLE_ADS_ID" // Key for storing GAID in cache
        private const val GOOGLE_ADS_LAST_SUCCESS_FETCH_TIME_MS =
                "GOOGLE_ADS_LAST_SUCCESS_FETCH_TIME_MS"
        /**
         * 24 h × 60 min × 60 s × 1000 ms = 86,400,000 ms.
         */
        private const val GOOGLE_ADS_REFRESH_INTERVAL_MS: Long = 24 * 60 * 60 * 1000

        /**
         * Runs on the main looper. The flag stops this task instance from publishing the fetched
         * value later, and the empty sticky result lets subscribers proceed without a GAID.
         */
        private fun onTimeout(initTask: GaidInitTask) {
            Logger3.log("AttributionHelper", 12, "GaidInitTask timeout", false)
            initTask.isGetGaidTimeout = true
            EventBus.instance.publishSticky(EventType.GAID_RESULT, "")
        }
    }

    /**
     * Never reset, so after a timeout this instance publishes nothing more from
     * fetchAndPersistBlocking.
     */
    private var isGetGaidTimeout = false

    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    /**
     * Held lazily so the same Runnable instance is both posted and removed.
     */
    private val timeoutRunnable by lazy {
        Runnable {
            onTimeout(this)
        }
    }

    override fun dependencies(): List<Class<out InitTask>> = emptyList()

    /**
     * Returns the unique name identifier for this initialization task.
     */
    override fun name(): String = "GaidInitTask"

    /**
     * Main execution method for GAID initialization.
     * Handles first launch scenarios and background refresh logic.
     */
    override fun run(context: Context) {
        initialize(context)
    }

    /** This task runs in background thread */
    override fun runOnUIThread(): Boolean = false

    /**
     * 2-second timeout, also used for the GAID timeout protection on the first fetch
     */
    override fun timeout(): Long = 2000

    override fun waitOnMainThread(): Boolean = false

    /**
     * Main initialization logic that handles first launch vs subsequent launches.
     *
     * ## First Launch Scenario:
     * - Fetches GAID synchronously with timeout protection
     *
     * ## Subsequent Launches:
     * - Performs a background refresh once the refresh interval has passed
     */
    private fun initialize(context: Context) {
        // Handle legacy GAID cache without timestamp for backward compatibility
        ensureLegacyCacheCompatible()

        // Determine if this is truly the first GAID fetch
        val lastSuccessFetchTime =
                CacheStore.store.getLong(GOOGLE_ADS_LAST_SUCCESS_FETCH_TIME_MS, 0L)

        // The timestamp is saved only after a successful fetch, so a first fetch that failed
        // leaves this at 0 and the next launch blocks again.
        if (lastSuccessFetchTime <= 0L) {
            // First launch: fetch GAID synchronously
            Logger3.log("AttributionHelper", 12, "GaidInitTask start first fetch", false)
            fetchAndPersistBlocking(context, isFirstCall = true)
        } else if (shouldRefresh()) {
            // Subsequent launch: background refresh
            EventScopes.defaultScope.launch {
                Logger3.log("AttributionHelper", 12, "GaidInitTask start refresh gaid", false)
                fetchAndPersistBlocking(context, isFirstCall = false)
            }
        }
    }

    /**
     * Handles backward compatibility with existing GAID cache.
     *
     * A cached GAID without a fetch timestamp gets the current time as its timestamp,
     * so that it is not treated as a first launch.
     */
    private fun ensureLegacyCacheCompatible() {
        val existGaid = CacheStore.store.getString(GOOGLE_ADS_ID, "") ?: ""
        val lastSuccessFetchTime =
                CacheStore.store.getLong(GOOGLE_ADS_LAST_SUCCESS_FETCH_TIME_MS, 0L)
        // Applies only when a GAID is cached but no success time was ever stored.
        if (lastSuccessFetchTime <= 0L && existGaid.isNotEmpty()) {
            // Mark legacy cache as completed to prevent blocking on subsequent launches
            CacheStore.store
                    .saveLong(GOOGLE_ADS_LAST_SUCCESS_FETCH_TIME_MS, System.currentTimeMillis())
        }
    }

    /**
     * Fetches GAID from Google Play Services and handles caching.
     *
     * ## Process:
     * 1. Sets timeout protection for first launch scenarios
     * 2. Retrieves existing cached GAID as fallback
     * 3. Checks Google Play Services availability
     * 4. Fetches GAID if available, respecting privacy settings
     * 5. Updates cache and triggers events if GAID changed or is first call,
     *    unless the timeout has already fired
     *
     * ## GAID Behavior:
     * - Returns actual GAID when ad tracking is allowed
     * - Returns empty string when "Limit Ad Tracking" is enabled
     * - Handles Google Play Services unavailability gracefully
     *
     * @param context Application context for Google Play Services access
     * @param isFirstCall Whether this is the first GAID fetch for this app installation
     * @return The fetched GAID, the cached GAID if the fetch failed, or empty string
     */
    private fun fetchAndPersistBlocking(context: Context, isFirstCall: Boolean): String {
        // Set timeout protection for first launch to prevent indefinite blocking
        if (isFirstCall) {
            // Uses the same 2000 ms as the task timeout; if the fetch has not finished by then,
            // onTimeout publishes an empty result.
            mainHandler.postDelayed(timeoutRunnable, timeout())
        }

        // Get existing cached GAID as fallback
        var existGaid = CacheStore.store.getString(GOOGLE_ADS_ID, "") ?: ""
        var newGaid = ""
        var gaidSuccess = false

        // Check if Google Play Services are available on this device
        val isAvailable =
                GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) ==
                        ConnectionResult.SUCCESS

        if (isAvailable) {
            try {
                // Fetch GAID from Google Play Services
                val adInfo: AdvertisingIdClient.Info = AdvertisingIdClient.getAdvertisingIdInfo(context)

                // Respect user privacy: don't return GAID if ad tracking is limited
                newGaid = if (adInfo.isLimitAdTrackingEnabled) "" else (adInfo.id ?: "")

                // Mark this fetch as successful and record timestamp
                CacheStore.store
                        .saveLong(GOOGLE_ADS_LAST_SUCCESS_FETCH_TIME_MS, System.currentTimeMillis())
                // Reached only when getAdvertisingIdInfo did not throw. A limited-tracking result
                // still counts as success and replaces the cached GAID with an empty string.
                gaidSuccess = true

                Logger3.log(
                        "AttributionHelper", 12,
                        "GaidInitTask get gaid success，latEnabled=${adInfo.isLimitAdTrackingEnabled}, gaidLen=${newGaid.length}",
                        false
                )
            } catch (e: Throwable) {
                ErrorLogger.error("GaidInitTask get gaid failed ", e.message, "AttributionHelper")
            }
        } else {
            Logger3.log("AttributionHelper", 12, "GaidInitTask get gaid failed，GooglePlayServices not Available", false)
        }

        // Use cached GAID if fresh fetch failed and cache exists
        if (!gaidSuccess && existGaid.isNotEmpty()) {
            // A failed fetch keeps a non-empty cache untouched. A failed fetch with an empty cache
            // falls to the else branch and stores an empty string.
            newGaid = existGaid
        } else {
            // Cache the newly fetched GAID (or empty string if unavailable)
            CacheStore.store.saveString(GOOGLE_ADS_ID, newGaid)
        }

        // Cancel timeout protection as fetch completed (successfully or with fallback)
        if (isFirstCall) {
            // If the timeout already fired, removing it does nothing and the isGetGaidTimeout
            // check below blocks the publish.
            mainHandler.removeCallbacks(timeoutRunnable)
        }

        // Broadcast GAID result if it changed or is first call
        val hasUpdate = existGaid == newGaid
        // hasUpdate is true when the value is unchanged. A first call always publishes; a refresh
        // publishes only on change, e.g. cached "a" refreshed to "b" publishes "b".
        if (!isGetGaidTimeout && (isFirstCall || !hasUpdate)) {
            EventBus.instance.publishSticky(EventType.GAID_RESULT, newGaid)
        }

        return newGaid
    }

    /**
     * Determines whether GAID should be refreshed based on cache age.
     *
     * @return true if GAID was never fetched or if refresh interval has passed
     */
    private fun shouldRefresh(): Boolean {
        val last = CacheStore.store.getLong(GOOGLE_ADS_LAST_SUCCESS_FETCH_TIME_MS, 0L)
        // A missing timestamp counts as due for refresh.
        if (last <= 0L) return true
        val now = System.currentTimeMillis()
        // Example: a success 25 h ago gives 90,000,000 ≥ 86,400,000, so a refresh runs. A clock
        // set back before the last success gives a negative difference and no refresh.
        return now - last >= GOOGLE_ADS_REFRESH_INTERVAL_MS
    }
}
