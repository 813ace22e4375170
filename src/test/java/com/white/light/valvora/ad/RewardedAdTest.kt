/*
 * Exercises rewarded ads as the app's start sets them up. A custom App marks this launch as not
 * the first so that ad init runs, and tests wait until the "unlock_video" slot is LOADED before
 * showing through RewardedAdLoader2. The RewardedAd counters failNextLoads, silentNextShows and
 * loadCount steer and measure loads and shows. QtTrackAgent events and the backend's request log
 * confirm what was reported. Retry and timeout delays are reached by advancing the main looper's
 * simulated clock by set amounts, so the expected outcomes follow from those durations.
 */
package com.white.light.valvora.ad

import ad.api.AdConfigLoader
import ad.rewarded.AdManager
import ad.rewarded.RewardedAdListener
import ad.rewarded.RewardedAdLoader2
import android.app.Activity
import app.launch.AdSdkGate
import app.network.TestBackend
import com.google.android.gms.ads.rewarded.RewardedAd
import com.quick.qt.analytics.QtTrackAgent
import com.white.light.valvora.DramaApplication
import com.white.light.valvora.TestDramaApplication
import com.white.light.valvora.jsb.impl.ShowRewardAdHandler
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSCallbackResult
import locator.ServiceLocator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.FixMethodOrder
import org.junit.Test
import org.junit.runner.RunWith
import org.junit.runners.MethodSorters
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.lang.ref.WeakReference
import java.util.concurrent.TimeUnit

/** Rewarded ads from the app's start: init fetches the placements and loads them; a show earns the reward. */
@RunWith(RobolectricTestRunner::class)
@Config(application = RewardedAdTest.App::class)
// The ads live for the whole run: the timeout test shows the ad that the first test's last reload loaded.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
class RewardedAdTest {
    /** The app on a later launch (ads start after the first), with its backend up, as on a device. */
    class App : TestDramaApplication() {
        override fun onCreate() {
            // Set before super.onCreate, so the start treats the first-launch check as done with a
            // "not first" answer, and ads start right away.
            AdSdkGate.firstLaunchChecked = true
            AdSdkGate.firstLaunchFlag = false
            // Brings the backend up before the ad init asks it for the placement list.
            TestBackend.server
            super.onCreate()
        }
    }

    /**
     * Polls for up to 30 s of wall time, running due main-looper tasks each round, then asserts
     * LOADED.
     */
    private fun awaitLoaded(placementId: String) {
        val deadline = System.currentTimeMillis() + 30000
        while (AdManager.getSlot(placementId).state != AdManager.SlotState.LOADED && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        assertEquals(AdManager.SlotState.LOADED, AdManager.getSlot(placementId).state)
    }

    /** Later tests in this JVM see a first launch again, as each expects. */
    @After
    fun firstLaunchAgain() {
        // These gate fields outlast the test class, so clearing the checked flag makes the next
        // application start run the first-launch check again.
        AdSdkGate.firstLaunchChecked = false
    }

    @Test
    fun startLoadsThePlacementsThenAShowEarnsTheRewardAndTheReloadRetriesFailedLoads() {
        // The start fetched the placement list from the backend and loaded each placement.
        awaitLoaded("unlock_video")
        // The backend's placement list maps "unlock_video" to the ad unit "unit-unlock-video".
        assertEquals("unit-unlock-video", AdConfigLoader.getCachedPlacement("unlock_video"))
        assertTrue(TestBackend.server.requests.contains("POST ad/load_list"))

        // A plain activity is enough to host the show.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val seen = mutableListOf<String>()
        val listener = object : RewardedAdListener {
            override fun onEarned(rewardType: String?, amount: Int) { seen += "earned" }
            override fun onAdDismissed() { seen += "dismissed" }
            override fun onAdShowedFull() { seen += "shown" }
            override fun onAdFailedToShow(code: Int, message: String) { seen += "failed $code" }
        }
        val ads = ServiceLocator.get(RewardedAdLoader2::class.java)!!
        // The next two loads fail, which will be the reload that follows this show and its first
        // retry.
        RewardedAd.failNextLoads.set(2)
        val loadsBefore = RewardedAd.loadCount.get()

        // The ad is already loaded, so the listener sees shown, earned and dismissed before showAd
        // returns.
        ads.showAd(activity, "unlock_video", mapOf("ad_entrance" to "retry_test"), listener)
        assertEquals(listOf("shown", "earned", "dismissed"), seen)
        val deadline = System.currentTimeMillis() + 5000
        // The event arrives from another thread, so this waits in real time without idling the
        // looper. Both waits share the one 5 s deadline.
        while (QtTrackAgent.getEvents("ad_rewarded").none { it["ad_entrance"] == "retry_test" } && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertEquals("unit-unlock-video", QtTrackAgent.getEvents("ad_rewarded").single { it["ad_entrance"] == "retry_test" }["ad_id"])
        while (!TestBackend.server.requests.contains("POST ad/report_revenue") && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(TestBackend.server.requests.contains("POST ad/report_revenue"))

        // The reload after the show fails twice and is retried after 2 s and 4 s.
        ShadowLooper.idleMainLooper()
        // The first idle ran the reload (failure 1). Two seconds later the retry fails (failure
        // 2), and four seconds after that the next retry loads, so three loads in total.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertEquals(AdManager.SlotState.LOADED, AdManager.getSlot("unlock_video").state)
        assertEquals(3, RewardedAd.loadCount.get() - loadsBefore)

        // The next reload fails four times: after its three retries the slot is free again.
        seen.clear()
        // Four failures are the reload and all three of its retries, so nothing loads; 15 s covers
        // every retry delay.
        RewardedAd.failNextLoads.set(4)
        ads.showAd(activity, "unlock_video", null, listener)
        assertEquals(listOf("shown", "earned", "dismissed"), seen)
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS)
        // The slot is IDLE, not stuck in loading, once its retries are exhausted.
        assertEquals(AdManager.SlotState.IDLE, AdManager.getSlot("unlock_video").state)
        // The show answered in time, so its 10 s timeout reports nothing more.
        assertEquals(listOf("shown", "earned", "dismissed"), seen)

        // A show with no ad waits for a load; when the load and its retries fail, the show fails.
        seen.clear()
        // The slot is empty now, so this show must load first; all four attempts fail and the
        // listener gets code 3.
        RewardedAd.failNextLoads.set(4)
        ads.showAd(activity, "unlock_video", null, listener)
        ShadowLooper.idleMainLooper(15, TimeUnit.SECONDS)
        assertEquals(listOf("failed 3"), seen)

        // A web page's "showAd" loads the ad, and gets its answer when the ad closes, with the reward earned.
        var answer: JSCallbackResult? = null
        // triggerEvent names the placement, and extras go along with the show.
        ShowRewardAdHandler(WeakReference(activity)).handle("""{"triggerEvent":"unlock_video","extras":{"ad_entrance":"h5"}}""", object : JSBridgeCallback {
            override fun onResult(result: JSCallbackResult) { answer = result }
            override fun onError(result: JSCallbackResult) { answer = result }
        })
        // failNextLoads was used up by the previous show, so this load succeeds and the show
        // finishes within the idle.
        ShadowLooper.idleMainLooper()
        // The callback carries code 0, "success" and rewarded true.
        assertEquals(JSCallbackResult(0, "success", mapOf("rewarded" to true)), answer)
    }

    /** The app's 10 s show timeout: the ad stand-in's show stays silent, as an ad that never opens. */
    @Test
    fun theShowOfAnAdThatNeverAnswersFailsAfterTenSecondsAndFreesTheSlot() {
        // The slot may still hold the ad the first test's last reload loaded; awaitLoaded also
        // covers a fresh load.
        awaitLoaded("unlock_video")
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val seen = mutableListOf<String>()
        // Only the next show stays silent, so later shows answer again.
        RewardedAd.silentNextShows.set(1)
        ServiceLocator.get(RewardedAdLoader2::class.java)!!.showAd(activity, "unlock_video", null, object : RewardedAdListener {
            override fun onEarned(rewardType: String?, amount: Int) { seen += "earned" }
            override fun onAdDismissed() { seen += "dismissed" }
            override fun onAdShowedFull() { seen += "shown" }
            override fun onAdFailedToShow(code: Int, message: String) { seen += "failed $code" }
        })
        // Nine seconds into the show, it is still SHOWING and the listener has heard nothing.
        ShadowLooper.idleMainLooper(9, TimeUnit.SECONDS)
        assertEquals(AdManager.SlotState.SHOWING, AdManager.getSlot("unlock_video").state)
        assertEquals(emptyList<String>(), seen)
        // One more second reaches the 10 s timeout: the listener gets -2 and the slot is freed to
        // IDLE.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        assertEquals(listOf("failed -2"), seen)
        assertEquals(AdManager.SlotState.IDLE, AdManager.getSlot("unlock_video").state)
    }
}
