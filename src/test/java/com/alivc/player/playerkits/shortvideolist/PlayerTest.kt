package com.alivc.player.playerkits.shortvideolist

import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import app.network.ApiClients
import app.network.ClientRegistry
import app.network.TestBackend
import app.player.analytics.SwipeBackHelper
import app.service.HistoryManager
import com.alivc.player.playerkits.shortvideolist.skeleton.AUIShortVideoListViewHolder
import android.view.inputmethod.EditorInfo
import com.white.light.popkon.deeplink.DeepLinkActivity
import com.white.light.popkon.search.ui.SearchActivity
import org.robolectric.Shadows.shadowOf
import com.white.light.valvora.AppHost
import com.white.light.valvora.R
import com.white.light.valvora.player.recommend.PlayerRecommendDialog
import com.bytedance.applog.AppLog
import androidx.lifecycle.ViewModelProvider
import com.alivc.player.playerkits.shortvideolist.viewmodel.AUIShortVideoListViewModel
import org.json.JSONObject
import org.robolectric.shadows.ShadowLog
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
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import retrofit2.http.Body
import retrofit2.http.POST
import server.BackendServer
import java.util.concurrent.TimeUnit

/** The player screen opened by a valvora://player link, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class PlayerTest {
    interface LoginApi {
        @POST("auth/login/v1")
        suspend fun login(@Body request: LoginRequest): ApiResult<LoginData>
    }

    private val server: BackendServer = TestBackend.server
    /**
     * Set in login and used to find this user's record on the backend.
     */
    private lateinit var userId: String

    @Before
    fun login() {
        val api = ClientRegistry.getClient(ApiClients.apiClient).create(LoginApi::class.java)
        // nanoTime makes the device id, and so the account, new for each test, so watch time and
        // history start at zero.
        val login = runBlocking { api.login(LoginRequest(deviceId = "dev-player-${System.nanoTime()}")) } as ApiResult.Success
        UserPreferencesRepository.getInstance().saveLoginData(login.data)
        userId = login.data.userId!!
    }

    private fun waitFor(what: String, condition: () -> Boolean) {
        // 300 tries with a 10 ms sleep each: about 3 s plus the time the looper work takes.
        repeat(300) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out waiting for $what")
    }

    /**
     * Null when no view holder is bound at that position yet, for example before layout.
     */
    private fun holder(list: RecyclerView, position: Int) =
        list.findViewHolderForAdapterPosition(position) as AUIShortVideoListViewHolder?

    @Test
    fun linkOpensTheDramaPlaysItsFirstEpisodeAndSwipingPlaysTheNextWithHistory() {
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("valvora://player?drama_id=1002&module_name=discover"))
            .setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity::class.java)
        val activity = AppHost.start(link) as AUIShortVideoListActivity
        val list = activity.findViewById<RecyclerView>(R.id.rv_recycler_view)

        // Drama 1002 has 4 episodes, the first 2 free: the pager shows up to the first locked one.
        waitFor("the episodes") { list.adapter?.itemCount == 3 }
        waitFor("the first episode playing") { holder(list, 0)?.isPlaying() == true }
        assertEquals("Midnight Werewolf", activity.getCurrentDramaInfo()?.title)

        // Every 10 s watched is reported to the backend's watch-time task.
        val me = server.backend.users.getValue(userId)
        // (The list measures watch time on the wall clock, so the seconds pass for real.)
        repeat(11) {
            // 11 rounds, so just over 10 s have passed on both the wall clock and the looper when
            // the report is awaited.
            Thread.sleep(1000)
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        }
        // One report covers exactly 10 s, so playSeconds reads 10 after the first one.
        waitFor("the watch time on the backend") { me.playSeconds == 10 }

        // The page moves on one episode, as a swipe settles.
        list.smoothScrollToPosition(1)
        // 20 steps of 100 ms give the smooth scroll time to settle on the looper.
        repeat(20) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
        waitFor("the second episode playing") { holder(list, 1)?.isPlaying() == true }
        // The first episode must stop once the second plays.
        assertTrue(holder(list, 0)?.isPlaying() != true)

        val history = ServiceLocator.get(HistoryManager::class.java)!!.getLastHistory()!!
        // Position 1 is the second episode, so the latest local history names drama 1002 with
        // count 2.
        assertEquals("1002" to 2, history.dramaId to history.playingCount)
        // The backend record must then hold the same chapter as the local history.
        waitFor("the history on the backend") { me.history["1002"]?.chapterId == history.chapterId }

        // After 30 s watched, swipe-back is off and back offers the exit recommendation; with none
        // to offer, it leaves.
        repeat(31) { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS) }
        // A null swipe-back layout would also fail this compare, since null is not false.
        assertEquals(false, SwipeBackHelper.getActiveSwipeBackLayout()?.swipeEnable())
        activity.onBackPressedDispatcher.onBackPressed()
        // With no exit recommendation to offer, back finishes the activity.
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aPlayerRecreatedAfterARotationStillHoldsItsDrama() {
        val intent = Intent(RuntimeEnvironment.getApplication(), AUIShortVideoListActivity::class.java)
            .putExtra("drama_id", "1002").putExtra("module_name", "discover")
        // Started directly with drama_id and module_name extras, without the deep link.
        val player = Robolectric.buildActivity(AUIShortVideoListActivity::class.java, intent).setup()
        waitFor("the drama") { player.get().getCurrentDramaInfo() != null }
        // recreate builds a new activity instance, so the drama must be restored or loaded again
        // for the title check to pass.
        player.recreate()
        waitFor("the drama after the rotation") { player.get().getCurrentDramaInfo()?.title == "Midnight Werewolf" }
        // Tears the activity down so its player stops before the next test.
        player.pause().stop().destroy()
    }

    @Test
    fun withTheExitRecommendationOnBackOffersItAndATapOpensTheDramaInThePlayer() {
        // Turns on the enable_exit_retention experiment; the finally block clears it so later
        // tests keep the default.
        AppLog.receiveAbConfig(JSONObject("""{"enable_exit_retention":{"val":true}}"""))
        try {
            val link = Intent(Intent.ACTION_VIEW, Uri.parse("valvora://player?drama_id=1002&module_name=discover"))
                .setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity::class.java)
            val activity = AppHost.start(link) as AUIShortVideoListActivity
            waitFor("the first episode playing") { holder(activity.findViewById(R.id.rv_recycler_view), 0)?.isPlaying() == true }
            // After half a minute watched, the exit list is fetched.
            val exitList = ViewModelProvider(activity).get(AUIShortVideoListViewModel::class.java).exitRecommendDramaInfoList
            // Each try also moves the looper on by a second, so the watch time the fetch needs
            // builds up while waiting.
            waitFor("the exit list") { ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); exitList.value?.isNotEmpty() == true }
            activity.onBackPressedDispatcher.onBackPressed()
            val dialog = { activity.supportFragmentManager.findFragmentByTag(PlayerRecommendDialog.TAG) as PlayerRecommendDialog? }
            // The dialog is looked up again on each try because it is added after the back press.
            waitFor("the recommendation") { dialog()?.holders?.isNotEmpty() == true }
            // Taps the last row; the check below expects the started link to name that row's drama
            // with module_name exit_retention.
            val row = dialog()!!.holders.last()
            row.root.performClick()
            val opened = shadowOf(activity).nextStartedActivity.data!!
            assertEquals(row.title.text to "exit_retention", server.backend.data.drama(opened.getQueryParameter("drama_id"))?.title to opened.getQueryParameter("module_name"))
            // The click report is seen through the log tag it is written under, with click_type
            // video_player.
            waitFor("the click report") { ShadowLog.getLogsForTag("report-recommend_popup_click").any { "click_type=video_player" in it.msg } }
        } finally {
            AppLog.receiveAbConfig(JSONObject())
        }
    }

    @Test
    fun theBundledDramaOpensFromTheAppsAssetsWhileTheBackendsDetailFails() {
        // The start task configures the drama that the app ships (bundled_drama_config.json).
        waitFor("the configured entry") {
            // Waits for the startup task's log line listing the configured entry before opening
            // that drama.
            ShadowLog.getLogsForTag("BundledVideo").any { "configured: entries=[(dramaId=1004, chapterId=100401)]" in it.msg }
        }
        // Counts detail requests so that the failing refresh can be told apart from earlier ones.
        val details = { server.requests.count { it == "GET video/video_detail/v1" } }
        val before = details()
        // Only the next detail request fails, with 500.
        server.failNext("video/video_detail/v1", 500)
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("valvora://player?drama_id=1004"))
            .setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity::class.java)
        val activity = AppHost.start(link) as AUIShortVideoListActivity
        val list = activity.findViewById<RecyclerView>(R.id.rv_recycler_view)

        // Drama 1004 has 5 episodes, the first 4 free; its detail comes from the bundle, and the
        // network refresh that follows fails.
        waitFor("the failed refresh") { details() > before }
        // Four free episodes plus the first locked one: the pager shows all 5.
        waitFor("the episodes") { list.adapter?.itemCount == 5 }
        waitFor("the first episode playing") { holder(list, 0)?.isPlaying() == true }
        assertEquals("Queen of the Kitchen", activity.getCurrentDramaInfo()?.title)
    }

    @Test
    fun tapOnASearchResultOpensThePlayerOnThatDrama() {
        val search = AppHost.start(
            Intent(Intent.ACTION_VIEW, Uri.parse("valvora://search2/search"))
                .setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity::class.java)
        ) as SearchActivity
        search.viewBinding.searchInput.setText("Werewolf")
        // Runs the search the way the keyboard's search key would.
        search.viewBinding.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("the result card") { search.viewBinding.resultList.findViewHolderForAdapterPosition(0) != null }
        search.viewBinding.resultList.findViewHolderForAdapterPosition(0)!!.itemView.performClick()

        // The card has no shared-element name, so the page opens through the player link.
        val player = AppHost.start(shadowOf(search).nextStartedActivity) as AUIShortVideoListActivity
        // The opened player carries drama 1002 from the result and search_result as its
        // module_name.
        assertEquals("1002" to "search_result", player.intent.getStringExtra("drama_id") to player.intent.getStringExtra("module_name"))
    }

    @Test
    fun aDramaTheBackendDoesNotHaveShowsTheEmptyViewThatLeadsToDiscover() {
        // 424242 is not among the backend's dramas.
        val link = Intent(Intent.ACTION_VIEW, Uri.parse("valvora://player?drama_id=424242"))
            .setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity::class.java)
        val activity = AppHost.start(link) as AUIShortVideoListActivity
        val empty = activity.findViewById<android.view.ViewGroup>(R.id.player_empty_container)
        // Waits for the container to gain children, since it fills only after the detail request
        // fails.
        waitFor("the empty view") { empty.childCount > 0 }
        assertTrue(AppHost.visibleTexts(empty).containsAll(listOf("This drama is no longer available", "Go to Discover")))
    }
}
