/*
 * Tests MainActivity with its collaborators replaced in ServiceLocator by dynamic proxies built by
 * fake. Before each test, the campaign and first-recharge services are replaced so that their show
 * calls append to shown. The campaign's callback is kept, so a test can finish that pendant and
 * let the next one in the queue show. Tests that don't need real tabs call emptyPages first, while
 * the tab test keeps the pages the app registers.
 */
package com.white.light.valvora.home

import android.content.Intent
import androidx.fragment.app.Fragment
import app.pendant.ActionCallback
import app.pendant.PendantPresenter
import app.profile.UnlockAction
import app.service.ApiService
import app.service.DiscoverService
import app.service.HistoryManager
import app.network.TestBackend
import com.white.light.valvora.AppHost
import com.white.light.valvora.MainActivity
import locator.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.lang.reflect.Proxy
import services.FirstRechargePendantService

/** The home screen: its three tabs, the tab switch by deep link, the exit guard, the pendant queue. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /** What the pendant services were asked to show, in order. */
    private val shown = mutableListOf<String>()
    /**
     * The callback handed to showActivityDialog; invoking it tells the home screen the campaign
     * pendant is done.
     */
    private var campaignDone: ActionCallback? = null

    /** Empty pages for the three tabs, for the tests of the home screen's own jobs. */
    private fun emptyPages() {
        ServiceLocator.register(HistoryManager::class.java, fake(HistoryManager::class.java))
        ServiceLocator.register(DiscoverService::class.java, fake(DiscoverService::class.java))
        ServiceLocator.register(UnlockAction::class.java, fake(UnlockAction::class.java))
    }

    @Before
    fun registerServices() {
        ServiceLocator.register(ApiService::class.java, fake(ApiService::class.java) { name, args ->
            if (name == "showActivityDialog") {
                shown += "campaign"
                // args[1] is the second argument of showActivityDialog, its completion callback,
                // which may be null.
                campaignDone = args[1] as ActionCallback?
                true
            } else null
        })
        ServiceLocator.register(FirstRechargePendantService::class.java, fake(FirstRechargePendantService::class.java) { name, _ ->
            if (name == "showPendant") {
                shown += "first_recharge"
                true
            } else null
        })
    }

    /**
     * A stand-in service for the test: [answer] answers a member by name (null: not handled); a
     * page-making member gives an empty page, the others do nothing.
     */
    private fun <T> fake(type: Class<T>, answer: (String, Array<Any?>) -> Any? = { _, _ -> null }): T = type.cast(
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
            answer(method.name, args ?: emptyArray()) ?: when (method.returnType) {
                Fragment::class.java -> Fragment()
                java.lang.Boolean.TYPE -> false
                Integer.TYPE -> 0
                else -> null
            }
        }
    )

    private fun launcherIntent(): Intent {
        val app = RuntimeEnvironment.getApplication()
        // The package's launch intent starts MainActivity as the home screen would.
        return app.packageManager.getLaunchIntentForPackage(app.packageName)!!
    }

    @Test
    fun appStartsOnTheMainScreenWithItsThreeTabs() {
        // The pages the app's start registers, against the backend stand-in.
        TestBackend.server
        val activity = AppHost.start() as MainActivity
        val titles = (0 until activity.tabLayout.tabCount).map {
            // Each tab's custom view shows exactly one visible text, so single() fails if a title
            // is missing or doubled.
            AppHost.visibleTexts(activity.tabLayout.getTabAt(it)!!.customView!!).single()
        }
        assertEquals(listOf("My List", "Discover", "Profile"), titles)
        assertEquals(1, activity.viewPager.currentItem)
        // ViewPager2's adapter tags each page fragment f followed by its item id, so f0 to f2 find
        // the three pages by position.
        val pages = (0..2).map { activity.supportFragmentManager.findFragmentByTag("f$it")?.javaClass?.simpleName }
        assertEquals(listOf("HistoryFragment", "DiscoverFragment", "ProfileFragment"), pages)
    }

    @Test
    fun deepLinkIntentSwitchesTab() {
        emptyPages()
        val controller = Robolectric.buildActivity(MainActivity::class.java, launcherIntent()).setup()
        // newIntent delivers to the running activity; with the deep-link flag set, the tab name
        // profile selects position 2.
        controller.newIntent(Intent().putExtra("is_deep_link_flag", true).putExtra("tabName", "profile"))
        ShadowLooper.idleMainLooper()
        assertEquals(2, controller.get().viewPager.currentItem)
        assertEquals(2, controller.get().currentPosition)
        // Without the flag the tab name is ignored.
        controller.newIntent(Intent().putExtra("tabName", "myList"))
        assertEquals(2, controller.get().viewPager.currentItem)
    }

    @Test
    fun secondBackWithinTwoSecondsExits() {
        emptyPages()
        val activity = AppHost.start() as MainActivity
        activity.onBackPressedDispatcher.onBackPressed()
        assertFalse(activity.isFinishing)
        // The first back only shows this toast; a second back within two seconds finishes the
        // activity.
        assertEquals("Press back again to exit", ShadowToast.getTextOfLatestToast())
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun pendantsShowInQueueOrder() {
        emptyPages()
        val activity = AppHost.start() as MainActivity
        shown.clear()
        // The first-recharge answer comes first, but it waits for the campaign's.
        activity.requestTabContent(PendantPresenter.Event.Payload(PendantPresenter.KEY_FIRST_RECHARGE, true))
        ShadowLooper.idleMainLooper()
        assertEquals(emptyList<String>(), shown)
        activity.requestTabContent(PendantPresenter.Event.Payload(PendantPresenter.KEY_ACTIVITY, true))
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("campaign"), shown)
        // Once the campaign pendant is done, the next one takes its turn.
        campaignDone!!.invoke()
        ShadowLooper.idleMainLooper()
        assertEquals(listOf("campaign", "first_recharge"), shown)
    }
}
