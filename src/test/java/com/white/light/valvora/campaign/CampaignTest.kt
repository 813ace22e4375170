/*
 * Checks the campaign flow through ActivityServiceImpl and ActivityDataManager. A login-state flip
 * must trigger exactly one banner/list request, and its Easter answer switches the launcher
 * aliases. The campaign dialog is limited by the last-show time in ActivityPrefs, and the floating
 * ball appears in its place. The ball attaches to the decor view and stays hidden once closed. The
 * data manager's flags, ActivityStore, ActivityPrefs and the backend's request log all live for
 * the whole process, so each test resets what it reads before acting.
 */
package com.white.light.valvora.campaign

import activity2.ActivityDataManager
import android.content.ComponentName
import android.content.pm.PackageManager
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import app.network.TestBackend
import app.service.ApiService
import com.white.light.valvora.R
import com.white.light.valvora.activity.impl.ActivityServiceImpl
import com.white.light.valvora.activity.ui.ActivityBallView
import com.white.light.valvora.service.ActivityInfo
import com.white.light.valvora.service.EntryConfig
import com.white.light.valvora.service.ImageInfo
import eventbus.EventBus
import eventbus.EventType
import locator.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import store.ActivityPrefs
import store.ActivityStore

/** The campaign: banner/list once per process, launcher icon, dialog once an hour, floating ball. */
@RunWith(RobolectricTestRunner::class)
class CampaignTest {
    /**
     * Builds an Easter campaign with two entries, of types 3 and 4, whose images are named pop and
     * ball; the first has a "Go" button text and both open the home link.
     */
    private fun campaign(): ActivityInfo = ActivityInfo(
        "Easter", "easter_activity_v1", null, 1, null, null,
        listOf(
            EntryConfig(3, ImageInfo("http://127.0.0.1:1/pop.png", "1", null, null, "Go", 1), "valvora://home"),
            EntryConfig(4, ImageInfo("http://127.0.0.1:1/ball.png", "1", null, null, null, 1), "valvora://home"),
        ),
        1, "1"
    )

    @Test
    fun bannerListIsAskedOncePerProcessAndSwitchesTheIcon() {
        val server = TestBackend.server
        // The app registers the campaign service; building it starts the data manager.
        assertTrue(ServiceLocator.get(ApiService::class.java) is ActivityServiceImpl)
        // The app's own start may have asked already (its guest login changes the login state).
        ActivityDataManager.requested = false
        ActivityDataManager.loading = false
        ActivityDataManager.activityInfo = null
        // The request log is counted from a baseline rather than cleared, so requests from the
        // app's start or from other tests stay out of the asserted difference.
        val before = server.requests.count { it == "GET banner/list" }
        // The state is flipped twice, but the asserted difference of exactly 1 shows the second
        // flip starts no further banner/list request.
        EventBus.instance.publish(EventType.LOGIN_STATE_CHANGED, true)
        EventBus.instance.publish(EventType.LOGIN_STATE_CHANGED, false)
        // Polls for up to 10 seconds, draining the main looper every 20 ms, because activityInfo
        // is filled only after main-looper work runs.
        val deadline = System.currentTimeMillis() + 10_000
        while (ActivityDataManager.activityInfo == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
        // One more drain after the loop lets work posted together with the result run before the
        // request count and the launcher aliases are checked.
        ShadowLooper.idleMainLooper()
        assertEquals(1, server.requests.count { it == "GET banner/list" } - before)
        assertTrue(ActivityDataManager.activityInfo!!.isEasterActivity)
        // Easter with applogo_display 1: the spring launcher alias is on, the default one off.
        val app = RuntimeEnvironment.getApplication()
        val pm = app.packageManager
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
            pm.getComponentEnabledSetting(ComponentName(app, "com.white.light.valvora.LauncherSpring")))
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
            pm.getComponentEnabledSetting(ComponentName(app, "com.white.light.valvora.LauncherDefault")))
    }

    @Test
    fun dialogShowsAtMostOnceAnHourThenTheBall() {
        val service = ServiceLocator.get(ApiService::class.java) as ActivityServiceImpl
        ActivityStore.updateActivityInfo(campaign())
        // An earlier test's home screen may have shown the campaign within the hour.
        ActivityPrefs.setLastShowActivityTime(0L)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // The first call in a fresh hour shows the dialog, so no ball has been tagged on the decor
        // yet.
        assertTrue(service.showActivityDialog(activity, null))
        val decor = activity.window.decorView as ViewGroup
        assertNull(decor.getTag(R.id.activity_ball_view))
        // Shown again within the hour: the ball instead of a second dialog.
        assertTrue(service.showActivityDialog(activity, null))
        assertTrue(decor.getTag(R.id.activity_ball_view) is ActivityBallView)
        // More than an hour later the dialog may show again.
        ActivityPrefs.setLastShowActivityTime(System.currentTimeMillis() - 61 * 60 * 1000L)
        // A new activity is used so that the ball tagged on the first activity's decor cannot
        // affect the null check below.
        val fresh = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        assertTrue(service.showActivityDialog(fresh, null))
        assertNull((fresh.window.decorView as ViewGroup).getTag(R.id.activity_ball_view))
    }

    @Test
    fun ballAttachesToTheDecorAndClosesForToday() {
        val service = ServiceLocator.get(ApiService::class.java) as ActivityServiceImpl
        ActivityStore.updateActivityInfo(campaign())
        // Both the store and the service's cachedActivityInfo are set, so showBall has the
        // campaign whichever of the two it consults.
        service.cachedActivityInfo = campaign()
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        assertTrue(service.showBall(activity))
        // The looper is drained before the decor is inspected, so a posted attach step has run.
        ShadowLooper.idleMainLooper()
        val decor = activity.window.decorView as ViewGroup
        // The ball is found through the same decor tag, R.id.activity_ball_view, that the dialog
        // test checks.
        val ball = decor.getTag(R.id.activity_ball_view) as ActivityBallView
        assertEquals(decor, ball.parent)
        // Tapping the close icon sets the ball to GONE, and the checks that follow show it stays
        // closed for the day.
        ball.findViewById<View>(R.id.iv_ball_close).performClick()
        assertEquals(View.GONE, ball.visibility)
        // Closed for today: a later call keeps it hidden.
        assertFalse(service.showBall(activity))
        assertEquals(View.GONE, ball.visibility)
    }
}
