/*
 * Keeps one AdSlot per placement and moves it through its states, with much of the slot work
 * posted to the main-thread handler. initialize joins the SDK start and the placement-list fetch
 * through a completion task that counts two answers, beside a timeout task, and both share one
 * RunOnce action. loadAd resolves the ad unit from AdConfigLoader's cache, fetching the list first
 * when needed, then hands the load and the slot to RewardedAdLoader. showAd fits the ad with
 * callbacks, a fresh ShowToken and a delayed timeout, and releaseActivity clears that token once
 * the show answers.
 */
package ad.rewarded

import ad.api.AdConfigLoader
import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import app.log.Logger3
import com.google.android.gms.ads.AdRequest
import java.lang.ref.WeakReference
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Rewarded ads per placement: one slot each (IDLE, LOADING, LOADED, SHOWING). initialize runs the
 * SDK init and the placement list fetch side by side and then loads every placement; a show waits
 * in its slot while the ad loads.
 */
object AdManager {

    enum class SlotState { IDLE, LOADING, LOADED, SHOWING }

    /** Marks one show; the show timeout fires only while the slot still holds the same token. */
    class ShowToken(val activityRef: WeakReference<Activity>)

    /**
     * A show request waiting in its slot. The activity is held weakly, so a waiting request does
     * not keep a finished screen in memory.
     */
    internal class PendingShow(
        val activityRef: WeakReference<Activity>,
        val placementId: String,
        val extras: Map<String, Any?>?,
        val callback: ForwardingAdCallback
    )

    /**
     * Per-placement state shared by the load, show and timeout paths. clearSlot resets everything
     * except retryCount and retryTask.
     */
    class AdSlot(val placementId: String) {
        @JvmField @Volatile var rewardedAd: com.google.android.gms.ads.rewarded.RewardedAd? = null
        @Volatile var state = SlotState.IDLE
        /**
         * Reset to 0 each time the three-argument loadAd starts a fresh load.
         */
        var retryCount = 0
        var retryTask: Runnable? = null
        /**
         * Set by queueShow and cleared by unregister, clearSlot and logError; logError also fails
         * the waiting show with code -1.
         */
        @Volatile internal var pendingShow: PendingShow? = null
        /**
         * The current show's token. releaseActivity nulls it in every slot whose token points at
         * the answered activity.
         */
        @JvmField @Volatile var showToken: ShowToken? = null
    }

    /** The placements the backend lists, loaded once init completes. */
    @JvmField val adUnitIds: MutableList<String> = CopyOnWriteArrayList()
    /**
     * Keyed by placement id. Under a race, getSlot's getOrPut on this concurrent map may run the
     * AdSlot constructor twice, but both callers get the one slot that was stored.
     */
    @JvmField val slots = ConcurrentHashMap<String, AdSlot>()
    /** Waits before the first, second and third retry of a failed load. */
    @JvmField val retryDelays = longArrayOf(2000L, 4000L, 8000L)
    /**
     * Main-looper handler. The one-argument loadAd, runWhenReady, enqueueCleanup, reload and both
     * timeouts run their work through it.
     */
    @JvmField val handler = Handler(Looper.getMainLooper())

    private const val TAG = "admob_pk"
    private const val INIT_TIMEOUT_MS = 30000L
    private const val SHOW_TIMEOUT_MS = 10000L
    /**
     * Its compareAndSet lets exactly one concurrent initialize through; the fetch failure path
     * sets it back to false.
     */
    private val initStarted = AtomicBoolean(false)
    // Set by initialize; before that (ads not started yet) the app's context.
    private var appContext: Context? = null
        get() = field ?: appcontext.AppContextHolder.dramaApplication

    /**
     * Starts the SDK and the placement list fetch once; onComplete runs when both are done, or
     * after 30 s at the latest. A later call only runs its onComplete.
     */
    @JvmStatic fun initialize(context: Context, onComplete: (() -> Unit)?) {
        // Stored before the guard, so each call refreshes the context. Taking the application
        // context keeps a passed activity from being held here.
        appContext = context.applicationContext
        if (!initStarted.compareAndSet(false, true)) {
            // A repeat caller gets onComplete posted to the main thread at once, whether or not
            // the first init has finished.
            onComplete?.let { runWhenReady(it) }
            return
        }
        // Shared with InitTimeoutTask; the action sets it before calling onComplete.
        val done = AtomicBoolean(false)
        val initAction = RunOnce(AtomicBoolean(false)) {
            done.set(true)
            onComplete?.invoke()
        }
        // The count of 2 covers the two steps below. Each invokes completion once; the fetch does
        // so on success or on failure.
        val completion = InitCompletionTask(AtomicInteger(2), initAction)
        handler.postDelayed(InitTimeoutTask(done, initAction), INIT_TIMEOUT_MS)
        // The SDK-ready callback counts down the same completion through CompletionDelegate.
        initMobileAds(context) { CompletionDelegate(completion).invoke() }
        AdConfigLoader.fetchLoadList({ completion.invoke() }) { error ->
            // A failed fetch still counts as done, so init is not left waiting on it; the next
            // initialize (the player asks again) fetches once more.
            Logger3.e(TAG, "fetchAllAdUnitIds failed during init: " + error.message)
            initStarted.set(false)
            completion.invoke()
        }
    }

    @JvmStatic fun runWhenReady(action: () -> Unit) {
        handler.post(action)
    }

    @JvmStatic fun enqueueCleanup(action: () -> Unit) {
        handler.post(action)
    }

    @JvmStatic fun getSlot(placementId: String): AdSlot = slots.getOrPut(placementId) { AdSlot(placementId) }

    /** Drops the slot's waiting show request. */
    @JvmStatic fun unregister(slot: AdSlot) {
        slot.pendingShow = null
    }

    internal fun queueShow(slot: AdSlot, activity: Activity, placementId: String, extras: Map<String, Any?>?, callback: ForwardingAdCallback) {
        // Replaces any earlier waiting request for the slot, so only the latest one is kept.
        slot.pendingShow = PendingShow(WeakReference(activity), placementId, extras, callback)
    }

    @JvmStatic fun clearSlot(slot: AdSlot) {
        // Back to IDLE, so the one-argument loadAd may start a new load for this slot.
        slot.rewardedAd = null
        slot.state = SlotState.IDLE
        slot.showToken = null
        slot.pendingShow = null
    }

    /** The show answered (shown or failed): its timeout no longer applies and the activity is let go. */
    @JvmStatic fun releaseActivity(activityRef: WeakReference<Activity>?) {
        val activity = activityRef?.get()
        if (activity != null) {
            // Compared by identity, so only slots whose show belongs to this very activity lose
            // their token. A cleared reference skips the search.
            slots.values.filter { it.showToken?.activityRef?.get() === activity }.forEach { it.showToken = null }
            (activity as? com.white.light.valvora.skeleton.BasicActivity)?.hideLoadingInActivity()
        }
        // Cleared even when the activity is already gone, so this reference cannot reach it
        // afterwards.
        activityRef?.clear()
    }

    @JvmStatic fun storeAdUnit(placementId: String, adUnitId: String) {
        // Writes the placement-to-unit mapping that loadAd and reload look up. Storing the same
        // placement again does not add it to adUnitIds a second time.
        AdConfigLoader.placementCache[placementId] = adUnitId
        if (placementId !in adUnitIds) adUnitIds.add(placementId)
    }

    @JvmStatic fun loadAdUnit(placementId: String) = loadAd(placementId)

    /**
     * Starts a load for the placement unless one is loading or loaded; the ad unit comes from the
     * placement list, fetched first when it is not cached yet.
     */
    @JvmStatic fun loadAd(placementId: String) {
        // The checks and the start of the load all run inside the post, on the main thread.
        handler.post {
            val slot = getSlot(placementId)
            val context = appContext
            // A slot that is LOADING, LOADED or SHOWING is left alone, as is a call made while no
            // context is known; then nothing starts and nothing reports back.
            if (slot.state != SlotState.IDLE || context == null) return@post
            if (AdConfigLoader.getCachedPlacement(placementId) != null) {
                LoadStarter(placementId, context).invoke()
            } else {
                // For an uncached placement, LoadStarter runs as the fetch's success callback. A
                // failed fetch goes to logError, which also fails a waiting show.
                AdConfigLoader.fetchLoadList(LoadStarter(placementId, context)) { error ->
                    logError(placementId, "fetch ad load list failed: " + error.message)
                }
            }
        }
    }

    @JvmStatic fun loadAd(context: Context, placementId: String, adUnitId: String) {
        // Runs on the caller's thread and has no IDLE check, so it starts a load whatever state
        // the slot is in.
        val slot = getSlot(placementId)
        slot.state = SlotState.LOADING
        slot.retryCount = 0
        RewardedAdLoader(context, adUnitId, AdRequest.Builder().build(), slot, placementId).invoke()
    }

    /** Reload after a show: the slot lets go of the shown ad, then loads a new one. */
    @JvmStatic fun reload(adUnitId: String) {
        val context = appContext ?: return
        // The placement is found by reverse lookup. For example, with the cache mapping "rv_home"
        // to "unit-1", reload("unit-1") finds "rv_home". The first matching entry wins, and an
        // unknown unit or a missing context returns without doing anything.
        val placementId = AdConfigLoader.placementCache.entries.firstOrNull { it.value == adUnitId }?.key ?: return
        handler.post(ClearStateTask(context, adUnitId, placementId, getSlot(placementId)))
    }

    @JvmStatic fun reload(context: Context, adUnitId: String, placementId: String) {
        loadAd(context, placementId, adUnitId)
    }

    /** No ad unit for the placement: a waiting show fails. */
    @JvmStatic fun logError(placementId: String, message: String) {
        Logger3.e(TAG, "placementId=$placementId, $message")
        val slot = getSlot(placementId)
        // Back to IDLE even from LOADING, so a later loadAd can try again.
        slot.state = SlotState.IDLE
        // With no waiting show, only the log and the reset happen.
        val pending = slot.pendingShow ?: return
        // Cleared before the callback runs, so a new request queued from inside the callback is
        // kept.
        unregister(slot)
        pending.callback.onAdFailedToShow(-1, message)
    }

    /** Shows the slot's loaded ad; the show fails with -2 when the ad does not answer in 10 s. */
    internal fun showAd(activity: Activity, placementId: String, extras: Map<String, Any?>?, callback: ForwardingAdCallback) {
        val slot = getSlot(placementId)
        val ad = slot.rewardedAd
        // Only the presence of a loaded ad is checked, not the slot state. Without an ad the show
        // fails at once with -1 and is not queued.
        if (ad == null) {
            callback.onAdFailedToShow(-1, "No ad loaded")
            return
        }
        slot.state = SlotState.SHOWING
        // A new token for each show, so a timeout posted for an earlier show holds a different
        // token.
        val token = ShowToken(WeakReference(activity))
        slot.showToken = token
        // The callbacks are set before show(), so they are in place for the ad's first events.
        ad.fullScreenContentCallback = RewardedAdCallback(slot, extras, callback, ad.adUnitId)
        ad.onPaidEventListener = PaidEventForwarder(callback, ad, placementId)
        // Posted before show(). Once the show answers, releaseActivity nulls the slot's token and
        // this task no longer applies.
        handler.postDelayed(ShowTimeoutTask(slot, token, placementId, callback), SHOW_TIMEOUT_MS)
        ad.show(activity, RewardEarnedForwarder(slot, extras, callback))
    }
}
