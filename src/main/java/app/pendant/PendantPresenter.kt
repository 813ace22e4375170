/*
 * Keeps each pendant's show answer in answers, plus two cursors: current, the pendant on screen,
 * and waitingAt, where the last walk stopped. onEvent records an answer and, only when nothing is
 * on screen and the pendant sits at or before waitingAt, hands that index to
 * PostToDecorViewRunnable. restart resets waitingAt to 0 before doing the same from index 0. A
 * pendant's done callback posts the next walk from i + 1, but only if that pendant is still
 * current, so a late callback from a hidden pendant starts nothing.
 */
package app.pendant

import android.os.Handler
import android.os.Looper
import app.home.HistoryDramaIdProvider
import app.log.Logger3
import app.service.ApiService
import app.tabs.TabRequestController
import com.white.light.valvora.MainActivity
import locator.ServiceLocator
import services.FirstRechargePendantService

/**
 * The home pendant queue. The pendants take turns in queue order: first the campaign pendant
 * (ApiService's dialog or floating ball), then the first-recharge pendant. Whether each one may
 * show comes in as an [Event.Payload]. [dispatchNext] walks the queue from an index: it waits at a
 * pendant whose answer is not in yet (so a later one never jumps ahead), skips the ones that may
 * not show and shows the first one that may; when that one is done, the walk goes on with the next.
 * The pendants show on the home (discover) tab only.
 */
class PendantPresenter(@JvmField val activity: MainActivity) {
    interface Event {
        /** Whether the pendant [key] may show. */
        class Payload(@JvmField val key: String, @JvmField val show: Boolean) : Event, TabRequestController.Trigger
    }

    /** Hears which pendant of the queue is on screen (its index), -1 when none. */
    fun interface IndexCallback {
        fun onIndex(index: Int)
    }

    /** One pendant: [show] returns true when it is on screen and calls [done] once it has gone. */
    abstract class Pendant(@JvmField val key: String) {
        abstract fun show(activity: MainActivity, done: ActionCallback): Boolean
        /**
         * The default does nothing. onEvent calls it whenever a pendant's answer is false.
         */
        open fun hide(activity: MainActivity) {}
    }

    /**
     * The list order is the show order. Keys must be unique, since lookups take the first match.
     */
    @JvmField
    val queue: List<Pendant> = listOf(CampaignPendant(), FirstRechargePendant())
    /**
     * A missing key means the answer is not in yet, which makes a walk wait there.
     */
    private val answers = HashMap<String, Boolean>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /** The pendant on screen, -1 when none. */
    private var current = -1

    /** Where the last walk stopped to wait for an answer. */
    private var waitingAt = 0

    /** Answer of one pendant: a refused one is taken off; a walk waiting for it goes on. */
    fun onEvent(payload: Event.Payload, callback: IndexCallback) {
        // Answers for keys that are not in the queue are dropped.
        val index = queue.indexOfFirst { it.key == payload.key }
        if (index < 0) return
        // A later answer replaces an earlier one for the same key.
        answers[payload.key] = payload.show
        Logger3.d(TAG, "pendant ${payload.key} show=${payload.show}")
        if (!payload.show) {
            queue[index].hide(activity)
            // Hiding the pendant on screen frees the slot and reports -1 to the callback.
            if (current == index) {
                current = -1
                callback.onIndex(-1)
            }
        }
        // With waitingAt 1, an answer for index 0 walks again from 0. With waitingAt 0, an answer
        // for index 1 is only stored until the walk reaches it.
        if (current == -1 && index <= waitingAt) {
            PostToDecorViewRunnable(index, callback, this).run()
        }
    }

    /** Walks the queue again from its start unless a pendant is on screen. */
    fun restart(callback: IndexCallback) {
        // While a pendant is on screen it keeps its turn, and restart does nothing.
        if (current != -1) return
        waitingAt = 0
        PostToDecorViewRunnable(0, callback, this).run()
    }

    fun dispatchNext(startIndex: Int, callback: IndexCallback) {
        // Cleared first, so any early return below leaves no pendant marked as shown.
        current = -1
        // A finishing or destroyed activity ends the walk without changing waitingAt.
        if (activity.isFinishing || activity.isDestroyed) return
        // Off the home tab the start index is stored, so a later answer or restart can resume from
        // it.
        if (activity.currentPosition != TabRequestController.HOME_TAB) {
            waitingAt = startIndex
            return
        }
        for (i in startIndex until queue.size) {
            val pendant = queue[i]
            val answer = answers[pendant.key]
            // Waiting here keeps later pendants from showing before this one's answer arrives.
            if (answer == null) {
                Logger3.d(TAG, "wait for ${pendant.key}")
                waitingAt = i
                return
            }
            if (!answer) continue
            // Set before show, so the done check below matches even if done runs inside show.
            current = i
            val shown = pendant.show(activity) {
                Logger3.d(TAG, "${pendant.key} done")
                // Posted rather than called directly, so the next walk starts after this one has
                // returned. A callback from a pendant that is no longer current is ignored.
                if (current == i) mainHandler.post(DispatchNextRunnable(i + 1, callback, this))
            }
            if (shown) {
                Logger3.d(TAG, "show ${pendant.key}")
                callback.onIndex(i)
                return
            }
            // A pendant that showed nothing is passed over, and the walk goes on to the next.
            current = -1
        }
        // Reaching the end puts waitingAt past the last index, so any later answer can walk the
        // queue again.
        waitingAt = queue.size
        callback.onIndex(-1)
    }

    /** The campaign dialog or floating ball of the activity-campaign service. */
    class CampaignPendant : Pendant(KEY_ACTIVITY) {
        /**
         * Gives false when no ApiService is registered.
         */
        override fun show(activity: MainActivity, done: ActionCallback): Boolean =
            ServiceLocator.get(ApiService::class.java)?.showActivityDialog(activity, done) ?: false
    }

    /** The first-recharge offer pendant at the bottom end of the home screen. */
    class FirstRechargePendant : Pendant(KEY_FIRST_RECHARGE) {
        /**
         * Gives false when the service is missing. The Options callback forwards to done.
         */
        override fun show(activity: MainActivity, done: ActionCallback): Boolean =
            ServiceLocator.get(FirstRechargePendantService::class.java)?.showPendant(
                activity,
                FirstRechargePendantService.Scene.Home,
                HistoryDramaIdProvider(activity),
                FirstRechargePendantService.Options(activity.container) { done.invoke() }
            ) ?: false

        override fun hide(activity: MainActivity) {
            ServiceLocator.get(FirstRechargePendantService::class.java)
                ?.removePendant(activity, FirstRechargePendantService.Scene.Home)
        }
    }

    companion object {
        private const val TAG = "HomePendantDisplay"
        const val KEY_ACTIVITY = "activity_pendant"
        const val KEY_FIRST_RECHARGE = "first_recharge_pendant"
    }
}
