/*
 * Bridges the host app's AdSdkBridge calls into the short-video player. initialize and release
 * turn swipe-back on and off as a pair, and attachActivity starts warming the player pool from the
 * main activity. logEvent and showAdBanner both record the click first, then try to resume a
 * matching picture-in-picture session before opening a player page. logEvent opens the player
 * through a deep link, while showAdBanner opens the list activity directly with a shared-element
 * transition and falls back to logEvent if that launch throws. Listeners live in the shared
 * PlayerListeners list, and the register method keeps each one there once.
 */
package com.white.light.valvora.player.impl

import app.player.analytics.PlayerAnalytics
import app.player.analytics.PlayerListeners
import app.player.analytics.SwipeBackHelper
import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Pair
import android.view.View
import com.alivc.player.playerkits.shortvideolist.AUIShortVideoListActivity
import com.alivc.player.playerkits.shortvideolist.controller.player.AliPlayerPool
import com.alivc.player.playerkits.shortvideolist.pip.PipActivityHolder
import app.log.Logger3
import com.white.light.valvora.MainActivity
import com.white.light.popkon.deeplink.DeepLinkActivity
import app.paywall.ads.PlayerEventListener as PlayerStateChangedListener
import app.deeplink.DeepLinkTemplate
import app.paywall.ads.AdSdkBridge
import app.report.ReportUtil
import app.log.TimeTracker

class PlayerService : AdSdkBridge {

    override fun initialize() {
        SwipeBackHelper.setSwipeEnabled(true)
    }

    override fun release() {
        SwipeBackHelper.setSwipeEnabled(false)
    }

    override fun attachActivity(context: MainActivity) {
        // Player instances are created asynchronously here, so the first player page has them
        // ready.
        AliPlayerPool.asyncInitPlayerInstance(context)
    }

    override fun logEvent(
        context: Context,
        dramaId: String,
        dramaName: String,
        moduleName: String,
        rank: Int,
        title: String?
    ) {
        // The click is reported before the PiP check, so a resumed PiP session still counts as a
        // click.
        reportVideoClick(rank, dramaId, dramaName, moduleName, title)
        // 若后台 PiP 正在播放同一剧目，则回切全屏，不再起新页面
        if (resumePipForDrama(dramaId)) return
        // chapter_id carries the title, or an empty string when there is none. For example,
        // dramaId "d1", title null and moduleName "home" give drama_id=d1, chapter_id="" and
        // module_name=home.
        val params =
            mapOf(
                "drama_id" to dramaId,
                "chapter_id" to (title ?: ""),
                "module_name" to moduleName,
            )
        val url = DeepLinkTemplate.buildUrl("valvora://player", params)
        // Setting the class explicitly routes the URL through DeepLinkActivity instead of letting
        // the system resolve it.
        val intent =
            Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                setClass(context, DeepLinkActivity::class.java)
                // The flag is needed because context may not be an Activity, and Android requires
                // NEW_TASK when starting an activity from a non-Activity context.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        context.startActivity(intent)
    }

    override fun registerAdListener(playerStateListener: PlayerStateChangedListener) {
        // The contains check stops a listener from being registered twice and so receiving each
        // event twice.
        if (!PlayerListeners.listeners.contains(playerStateListener)) {
            PlayerListeners.listeners.add(playerStateListener)
        }
    }

    override fun unregisterAdListener(playerStateListener: PlayerStateChangedListener) {
        PlayerListeners.listeners.remove(playerStateListener)
    }

    override fun showAdBanner(
        context: Activity,
        dramaId: String,
        dramaName: String,
        moduleName: String,
        rank: Int,
        view: View
    ) {
        // Any exception in the launch below falls back to the deep-link path with a null title.
        try {
            reportVideoClick(rank, dramaId, dramaName, moduleName, null)
            if (resumePipForDrama(dramaId)) return
            val intent =
                Intent(
                    context,
                    AUIShortVideoListActivity::class.java,
                )
            intent.putExtra("drama_id", dramaId)
            // The target gets the same transitionName that is paired with the view below, so both
            // ends of the shared-element animation match.
            intent.putExtra("transitionName", view.transitionName)
            intent.putExtra("module_name", moduleName)

            val options =
                ActivityOptions.makeSceneTransitionAnimation(
                    context,
                    Pair.create(view, view.transitionName),
                )

            context.startActivity(intent, options.toBundle())
        } catch (e: Exception) {
            Logger3.d("DiscoverPresenter", 12, "Exception: ${e.message}", false)
            logEvent(
                context,
                dramaId,
                dramaName,
                moduleName,
                rank,
                null,
            )
        }
    }

    override fun onEvent(eventName: String, title: String?, params: Map<String, Any?>?) {
        // The title is passed on as the analytics videoId.
        PlayerAnalytics.trackEvent(
            eventName = eventName,
            videoId = title,
            params = params,
        )
    }

    companion object {

        fun reportVideoClick(
            position: Int,
            seriesId: String,
            seriesName: String,
            moduleName: String,
            chapterTitle: String?,
        ) {
            // Starts a timing flow, then records the series and module that later player analytics
            // read.
            TimeTracker.startFlow("video-data-flow")
            PlayerAnalytics.currentSeriesId = seriesId
            PlayerAnalytics.putValue(moduleName, "enter_player_module")
            // Clicks on the series named "ad" skip click_video, but they still store the rank
            // below. For example, position 3 with seriesName "ad" sends no event, yet
            // enter_player_module_rank becomes 3.
            if (seriesName != "ad") {
                if (moduleName != "home_banner") {
                    // Only a home_banner click keeps the home_banner_id_name_index attribute;
                    // every other module clears it.
                    ReportUtil.attributes?.remove("home_banner_id_name_index")
                }

                PlayerAnalytics.trackEvent(
                    "click_video",
                    chapterTitle,
                    mapOf(
                        "series_id" to seriesId,
                        "series_name" to seriesName,
                        "module_name" to moduleName,
                        "rank" to position,
                    ),
                )
            }
            PlayerAnalytics.putValue(position, "enter_player_module_rank")
        }



        /**
         * 若存在后台 PiP 且目标剧目一致，则回切到该 PiP Activity 全屏；否则关闭已有 PiP。
         * @return true 表示已回切无需再起新页面
         */
        fun resumePipForDrama(dramaId: String): Boolean {
            // A reference that has been cleared reads as null here, so it counts as having no PiP.
            val pipActivity = PipActivityHolder.pipActivity?.get()
            if (pipActivity != null) {
                // 存在 PiP 时上报 pip_close
                PlayerAnalytics.trackEvent("pip_close", null, mapOf("close_type" to "other", "pip_mode" to "app_in"))
                val pipId = PipActivityHolder.getPipDramaId()
                // A matching drama goes back to full screen and returns early, which skips the
                // finish call below.
                if (pipId == dramaId) {
                    PipActivityHolder.pipToFullScreen()
                    return true
                }
            }
            // This is reached when there is no PiP or the PiP shows a different drama, and in that
            // case any existing PiP is closed before a new page opens.
            PipActivityHolder.finishPipIfExists()
            return false
        }
    }
}
