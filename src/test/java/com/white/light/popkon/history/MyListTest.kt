/*
 * Runs MainActivity's my-list tab, a HistoryFragment, against the shared TestBackend server. Each
 * test logs in a new device, so the backend user record, read through me, starts empty. Before
 * login, empty proxies for DiscoverService and UnlockAction are registered when nothing else has
 * registered them. Tests seed favourites or history through the app's own services and wait until
 * the backend holds them. They then check the favourites grid with edit-mode delete, history
 * grouping, pull-to-refresh, the continue-watching card, and the notification-permission tip.
 */
package com.white.light.popkon.history

import android.Manifest
import android.app.NotificationManager
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import app.history2.HistoryListAdapter
import app.history2.model.HistoryRow
import app.listitem.ListItem
import app.network.ApiClients
import app.network.ClientRegistry
import app.network.TestBackend
import app.profile.UnlockAction
import app.service.DiscoverService
import app.service.HistoryManager
import com.white.light.popkon.history.collection.CollectionListFragment
import com.white.light.popkon.history.history.HistoryListFragment
import com.white.light.valvora.AppHost
import com.white.light.valvora.MainActivity
import com.white.light.valvora.R
import com.white.light.valvora.history.floatingwindow.FloatingWindowSmallView
import com.white.light.valvora.history.floatingwindow.FloatingWindowView
import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.login.model.LoginRequest
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.network.ApiResult
import kotlinx.coroutines.runBlocking
import locator.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import retrofit2.http.Body
import retrofit2.http.POST
import server.BackendServer
import services.CollectionRepository
import java.lang.reflect.Proxy
import java.util.concurrent.TimeUnit

/** The my-list tab of the running app against the backend stand-in: favourites, play history, continue-watching window. */
@RunWith(RobolectricTestRunner::class)
class MyListTest {
    interface LoginApi {
        @POST("auth/login/v1")
        suspend fun login(@Body request: LoginRequest): ApiResult<LoginData>
    }

    private val server: BackendServer = TestBackend.server

    /**
     * nanoTime keeps each test instance's device, and so its account, separate.
     */
    private val device = "dev-mylist-${System.nanoTime()}"
    private lateinit var userId: String
    /**
     * A getter, so the record is read fresh on each use; getValue throws if the backend has no
     * such user.
     */
    private val me get() = server.backend.users.getValue(userId)

    @Before
    fun login() {
        // The other tabs' pages, when their parts have not registered them.
        if (ServiceLocator.get(DiscoverService::class.java) == null) ServiceLocator.register(DiscoverService::class.java, emptyPage(DiscoverService::class.java))
        if (ServiceLocator.get(UnlockAction::class.java) == null) ServiceLocator.register(UnlockAction::class.java, emptyPage(UnlockAction::class.java))
        val api = ClientRegistry.getClient(ApiClients.apiClient).create(LoginApi::class.java)
        val login = runBlocking { api.login(LoginRequest(deviceId = device)) } as ApiResult.Success
        UserPreferencesRepository.getInstance().saveLoginData(login.data)
        userId = login.data.userId!!
    }

    /**
     * A dynamic proxy for the interface: methods returning Fragment get a new empty Fragment, and
     * every other method returns null.
     */
    private fun <T> emptyPage(type: Class<T>): T = type.cast(
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ -> if (method.returnType == Fragment::class.java) Fragment() else null }
    )

    private fun waitFor(what: String, condition: () -> Boolean) {
        // Up to 300 rounds of draining the looper with a 10 ms sleep, then a named failure.
        repeat(300) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    private fun myListTab(): HistoryFragment {
        val activity = AppHost.start() as MainActivity
        activity.tabLayout.getTabAt(0)!!.select()
        // The page is found by the tag f0 once the pager has added it.
        waitFor("the my-list page") { activity.supportFragmentManager.findFragmentByTag("f0") is HistoryFragment }
        return activity.supportFragmentManager.findFragmentByTag("f0") as HistoryFragment
    }

    private fun texts(view: View) = AppHost.visibleTexts(view)

    @Test
    fun favouriteAddedShowsInTheGridAndEditModeDeleteRemovesIt() {
        // The player's favourite button adds through the favourites service.
        ServiceLocator.get(CollectionRepository::class.java)!!.addFavorite(1002L)
        // The favourite must reach the backend before the tab opens, so the grid loads with it.
        waitFor("the favourite on the backend") { "1002" in me.favourites }

        val myList = myListTab()
        // Subtab 1 is favourites; selectedCounts holds the subtab pages by index.
        myList.mTabLayout.getTabAt(1)!!.select()
        waitFor("the favourites page") { myList.selectedCounts?.get(1) is CollectionListFragment }
        val page = myList.selectedCounts!![1] as CollectionListFragment
        waitFor("the grid") { page.adapter!!.items.any { it is ListItem.CollectionItem } }
        val grid = page.recyclerView
        waitFor("the card") { grid.childCount > 0 && "4 episodes" in texts(grid) }
        // The card shows the episode count and the progress as EP 1 of /4.
        assertTrue(texts(grid).containsAll(listOf("EP 1", "/4")))

        // More → Edit, pick the drama, delete.
        myList.mIvMore.performClick()
        myList.popupWindow!!.contentView.findViewById<View>(R.id.tv_edit).performClick()
        assertEquals(View.VISIBLE, myList.mClEditBar.visibility)
        (0 until grid.childCount).mapNotNull { grid.getChildAt(it).findViewById<View>(R.id.root) }.single().performClick()
        // One drama is selected, so the delete button shows a count of 1.
        assertEquals("Delete (1)", myList.deleteBar!!.tvDelete.text.toString())
        myList.deleteBar!!.llAction.performClick()

        waitFor("the drama gone from the backend") { "1002" !in me.favourites }
        // The adapter must still have items, but none of them a CollectionItem.
        waitFor("the grid emptied") { page.adapter!!.items.none { it is ListItem.CollectionItem } && page.adapter!!.items.isNotEmpty() }
        // Deleting also leaves edit mode: the bar hides and the adapter's editMode turns off.
        assertEquals(View.GONE, myList.mClEditBar.visibility)
        assertEquals(false, page.adapter!!.editMode)
    }

    @Test
    fun historyGroupsByDate() {
        val history = ServiceLocator.get(HistoryManager::class.java)!!
        val now = System.currentTimeMillis()
        // The backend clock is set back three days (3 × 86 400 000 ms), so drama 1001's history
        // lands under Earlier.
        server.backend.clock = { now - 3 * 86_400_000L }
        history.reportProgress(1001L, 100103L, 42_000L, null)
        waitFor("the earlier history") { "1001" in me.history }
        // Back to real time, so the second report is dated today.
        server.backend.clock = System::currentTimeMillis
        history.reportProgress(1003L, 100302L, 10_000L, null)
        waitFor("today's history") { "1003" in me.history }

        val myList = myListTab()
        waitFor("the history page") { myList.selectedCounts?.get(0) is HistoryListFragment }
        val page = myList.selectedCounts!![0] as HistoryListFragment
        val adapter: HistoryListAdapter = page.adapter!!
        waitFor("the history rows") { "Earlier" in texts(page.recyclerView) }

        // Headers become their titles and episode rows their drama ids, so the order check reads
        // Today, 1003, Earlier, 1001.
        val rows = adapter.items.map {
            when (it) {
                is HistoryRow.TitleRow -> it.title
                is HistoryRow.HistoryEpisodeItem -> it.value.resource.drama.dramaId
                else -> it.toString()
            }
        }
        assertEquals(listOf("Today", "1003", "Earlier", "1001"), rows)
        // totalCount counts only the two episode rows, not the headers.
        assertEquals(2, adapter.totalCount())
        // The rendered texts keep the same order, with drama titles in place of ids.
        assertEquals(listOf("Today", "My Secret Billionaire Husband", "Earlier", "The Heiress Returns"),
            texts(page.recyclerView).filter { it in setOf("Today", "Earlier") || it.endsWith("Husband") || it.endsWith("Returns") })
    }

    @Test
    fun pullToRefreshReloadsTheHistory() {
        val history = ServiceLocator.get(HistoryManager::class.java)!!
        history.reportProgress(1001L, 100103L, 42_000L, null)
        waitFor("the first history") { "1001" in me.history }
        val myList = myListTab()
        waitFor("the history page") { myList.selectedCounts?.get(0) is HistoryListFragment }
        val page = myList.selectedCounts!![0] as HistoryListFragment
        waitFor("the first row") { page.adapter!!.totalCount() == 1 }

        history.reportProgress(1003L, 100302L, 10_000L, null)
        waitFor("the second history") { "1003" in me.history }
        // The pull-to-refresh must reload from the backend, where 1003 was added after the first
        // load.
        page.refreshLayout.autoRefresh()
        // Each try moves the looper on 100 ms so the refresh can finish.
        waitFor("the reloaded rows") { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS); page.adapter!!.totalCount() == 2 }
    }

    @Test
    fun floatingWindowShowsTheLatestHistory() {
        val history = ServiceLocator.get(HistoryManager::class.java)!!
        history.reportProgress(1001L, 100101L, 5_000L, null)
        waitFor("the older history") { "1001" in me.history }
        // The short pause makes the second report strictly later; the card must show that one.
        Thread.sleep(5)
        history.reportProgress(1002L, 100202L, 5_000L, null)
        waitFor("the latest history") { "1002" in me.history }

        val activity = AppHost.start() as MainActivity
        val container: FrameLayout = activity.container
        waitFor("the continue-watching card") { (0 until container.childCount).any { container.getChildAt(it) is FloatingWindowView } }
        val card = (0 until container.childCount).map { container.getChildAt(it) }.first { it is FloatingWindowView }
        // The card shows the most recent report, drama 1002.
        assertEquals("Midnight Werewolf", card.findViewById<TextView>(R.id.tvDramaName).text.toString())
        assertEquals("EP 2/4", card.findViewById<TextView>(R.id.tvEpisodeInfo).text.toString())

        // When the countdown ends the card shrinks into the small popup.
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        waitFor("the small popup") { (0 until container.childCount).any { container.getChildAt(it) is FloatingWindowSmallView } }
        val small = (0 until container.childCount).map { container.getChildAt(it) }.first { it is FloatingWindowSmallView }
        assertEquals("EP 2", small.findViewById<TextView>(R.id.tvEpisode).text.toString())
    }

    @Test
    fun pushTipAsksForThePermissionAndStaysClosedOnceClosed() {
        val app = RuntimeEnvironment.getApplication()
        // With notifications off, the tab shows its permission tip.
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(false)
        val myList = myListTab()
        val tip = myList.tvNoPermission!!
        assertEquals(View.VISIBLE, tip.visibility)

        tip.performClick()
        // The tap marks the tip as pending and asks for POST_NOTIFICATIONS.
        assertTrue(myList.pendingPushTip)
        assertTrue(Manifest.permission.POST_NOTIFICATIONS in shadowOf(myList.requireActivity()).lastRequestedPermission.requestedPermissions)

        // The close button hides the tip at once.
        myList.requireView().findViewById<View>(R.id.iv_close_permission).performClick()
        assertEquals(View.GONE, tip.visibility)
        // Closed, it stays away on the next start.
        assertEquals(View.GONE, myListTab().tvNoPermission!!.visibility)
    }
}
