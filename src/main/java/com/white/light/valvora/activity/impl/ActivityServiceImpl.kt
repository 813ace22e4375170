/*
 * Supplies the activity configuration behind a promotional dialog and a floating ball. It reads
 * the configuration from ActivityStore first, and otherwise requests it over the network and
 * writes the result back to the store and to cachedActivityInfo. Lookups by entry position go
 * through findImageInfo, which prefers the store and falls back to the cached copy.
 * showActivityDialog chooses between the dialog and the ball using per-day dismissal flags and a
 * one-hour throttle kept in ActivityPrefs. The ball view is stored on the window's decor view
 * under a tag, so showBall, collapseBall and expandBall reuse one instance per window.
 */
package com.white.light.valvora.activity.impl

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.service.ApiService
import app.pendant.ActionCallback
import app.home.HomeConfigCallback
import com.alivc.player.playerkits.shortvideolist.controller.preload.PreloadAction
import com.white.light.valvora.R
import com.white.light.valvora.activity.ui.ActivityBallView
import com.white.light.valvora.service.ActivityInfo
import com.white.light.valvora.service.ImageInfo
import app.popup.ball.RechargePopupDialog as ActivityDialog
import java.util.Calendar
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.activity.ball.AttachActivityBallRunnable as BallAttachTask
import app.activity.ball.BallDismissAction as CloseClickListener
import app.activity.ball.ActivityBallFallbackAction as DialogListener
import app.activity.ball.ImageInfoShowAction as ItemClickListener
import app.log.Logger3 as AppLogger
import app.deeplink.ActivityNavigator
import store.ActivityPrefs
import store.ActivityStore

class ActivityServiceImpl : ApiService {
    companion object {
        @JvmStatic
        fun todayDate(): String {
            val c = Calendar.getInstance()
            val y = c.get(Calendar.YEAR)
            val m = c.get(Calendar.MONTH) + 1
            val d = c.get(Calendar.DAY_OF_MONTH)
            return String.format("%04d%02d%02d", y, m, d)
        }
    }
    /**
     * Last configuration this service saw. It is the fallback when ActivityStore has none, and it
     * is where showBall reads the ball image from.
     */
    @JvmField @Volatile var cachedActivityInfo: ActivityInfo? = null

    // Set once the activity ball has been requested for display.
    @JvmField @Volatile var ballRequested: Boolean = false

    init {
        // Touch the store so that its shared state is initialised.
        ActivityStore
    }

    /**
     * Returns the image for an entry position and loads the configuration only when the store has
     * none. runCatching swallows a failed or thrown request, so the result falls back to the cache
     * and may be null.
     */
    suspend fun loadActivityInfo(position: Int): ImageInfo? {
        val ai = ActivityStore.getActivityInfo()
        if (ai != null) {
            cachedActivityInfo = ai
            return findImageInfo(position)
        }
        val info = runCatching {
            withContext(Dispatchers.IO) { requestActivityInfo() }
        }.getOrNull()
        if (info != null) {
            cachedActivityInfo = info
            // Writing the fetched config to the store lets later findImageInfo calls and other
            // readers of ActivityStore see it.
            ActivityStore.updateActivityInfo(info)
        }
        return findImageInfo(position)
    }

    private suspend fun requestActivityInfo(): ActivityInfo? = activity.ActivityRepository.getActivityConfig()

    /**
     * Returns the image of the first entry whose position matches. It returns null when there is
     * no config, no entries or no match.
     */
    fun findImageInfo(position: Int): ImageInfo? {
        val ai = ActivityStore.getActivityInfo() ?: cachedActivityInfo
        return ai?.entryConfigs?.firstOrNull { it.position == position }?.image
    }

    /**
     * A listener added after the config is ready is called back at once, so it does not miss a
     * result that was already delivered.
     */
    override fun addListener(listener: ApiService.Listener) {
        ActivityStore.addListener(listener)
        if (ActivityStore.isActivityInfoReady()) {
            listener.onResult(ActivityStore.getActivityInfo())
        }
    }

    override fun removeListener(listener: ApiService.Listener) {
        ActivityStore.removeListener(listener)
    }

    /**
     * Opens the entry's jump path when there is one, then records today as dismissed. The
     * dismissal is recorded even when there is no config or no path.
     */
    fun dismissForToday(activity: Context, position: Int) {
        val ai = ActivityStore.getActivityInfo() ?: cachedActivityInfo
        val jump = ai?.entryConfigs
            ?.firstOrNull { it.position == position }?.jumpPath

        if (!jump.isNullOrEmpty()) {
            ActivityNavigator.open(activity, jump)
        }
        ActivityPrefs.markDismissedToday(todayDate())
    }

    override fun showActivityDialog(
        activity: FragmentActivity,
        callback: ActionCallback?
    ): Boolean {
        // With no stored config, nothing is shown and false is returned.
        val ai = ActivityStore.getActivityInfo() ?: return false
        cachedActivityInfo = ai
        // The ball is shown instead of the dialog once it was dismissed today, or within an hour
        // (60*60*1000 ms) of the last dialog. For example, after a dialog at 10:00, a call at
        // 10:30 goes to the ball, while 11:00 may show the dialog again.
        if (ActivityPrefs.isDismissedToday(todayDate())) {
            return showBall(activity)
        }
        val now = System.currentTimeMillis()
        val lastShowActivityTime = ActivityPrefs.getLastShowActivityTime()
        if(now - lastShowActivityTime < 60*60*1000 ) return showBall(activity)
        val imageInfo = findImageInfo(3)
        // This check runs before the show time is saved, so a finishing or destroyed activity does
        // not start a throttle window.
        if (activity.isFinishing || activity.isDestroyed) {
            return false
        }
        // The time is saved before show(), so the hour counts even if showing the dialog then
        // throws.
        ActivityPrefs.setLastShowActivityTime(now)

        // Any exception from building or showing the dialog becomes false.
        return runCatching {
            ActivityDialog(
                activity,
                imageInfo,
                PreloadAction(this,activity,callback),
                DialogListener(this,activity,callback)
            ).show()
            true
        }.getOrDefault(false)
    }

    override fun getImageInfo(position: Int): ImageInfo? = findImageInfo(position)

    override suspend fun fetchImageInfo(position: Int): ImageInfo? = loadActivityInfo(position)

    override fun onItemClick(context: Context, position: Int) = dismissForToday(context, position)

    /**
     * Waits for one result from the store, then unsubscribes and signals readiness. If the config
     * is already ready, addListener calls back at once.
     */
    override fun getConfig(activity: Activity, callback: HomeConfigCallback) {
        addListener(object : ApiService.Listener {
            override fun onResult(activityInfo: ActivityInfo?) {
                removeListener(this)
                callback.onConfigReady()
            }
        })
    }

    override fun onTabShown(activity: Activity) {
        (activity as? FragmentActivity)?.let { showBall(it) }
    }

    /**
     * Returns true when the ball is attached or scheduled to be attached. Returns false when there
     * is no decor view or the ball was dismissed today, and in that case an existing ball is
     * hidden.
     */
    fun showBall(activity: FragmentActivity): Boolean {
        ballRequested = true

        val decor = activity.window?.decorView as? ViewGroup ?: return false
        val existed = decor.getTag(R.id.activity_ball_view) as? View

        if (!ballRequested || ActivityPrefs.isBallDismissedToday(todayDate())) {
            existed?.let { it.visibility = View.GONE }
            return false
        }

        // On the first display in a window, a new ball gets the position 4 image and listeners and
        // is stored on the decor tag for reuse. post attaches it on a later pass of the decor
        // view's message queue.
        if (existed == null) {
            val ball = ActivityBallView(activity)
            ball.bindData(cachedActivityInfo?.entryConfigs?.firstOrNull { it.position == 4 }?.image)
            ball.onCloseClick = CloseClickListener(this,ball)
            ball.onItemClick = ItemClickListener(this,activity)
            ball.visibility = View.VISIBLE

            decor.setTag(R.id.activity_ball_view, ball)

            AppLogger.d("ActivityServiceImpl",12,"schedule attach activityBall",false)
            decor.post(BallAttachTask(decor,ball,this))
        } else {
            // A reused ball is posted for attachment again and rebound, so its image and listeners
            // match the current config and this activity.
            decor.post(BallAttachTask(decor, existed,this))
            existed.visibility = View.VISIBLE

            (existed as? ActivityBallView)?.apply {
                bindData(cachedActivityInfo?.entryConfigs?.firstOrNull { it.position == 4 }?.image)
                onCloseClick = CloseClickListener(this@ActivityServiceImpl,this)
                onItemClick = ItemClickListener(this@ActivityServiceImpl,activity)
            }
        }
        return true
    }

    /**
     * Only a visible ball is collapsed. A tagged view that is not an ActivityBallView is slid
     * right by 55% of its width over 180 ms.
     */
    override fun collapseBall(activity: FragmentActivity) {
        val decor = activity.window?.decorView ?: return
        val existed = decor.getTag(R.id.activity_ball_view) as? View
        if (existed != null && existed.visibility == View.VISIBLE) {
            val ball = existed as? ActivityBallView
            if (ball != null) {
                ball.collapse()
            } else {
                existed.animate().translationX(existed.width * 0.55f).setDuration(180).start()
            }
        }
    }

    /**
     * Counterpart of collapseBall; it only acts on a visible ActivityBallView.
     */
    fun expandBall(activity: FragmentActivity) {
        val decor = activity.window?.decorView ?: return
        val existed = decor.getTag(R.id.activity_ball_view) as? View
        if (existed != null && existed.visibility == View.VISIBLE) {
            (existed as? ActivityBallView)?.expand()
        }
    }
}
