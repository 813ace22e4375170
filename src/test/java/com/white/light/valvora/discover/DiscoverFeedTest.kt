/*
 * Runs the real discover tab and its paging feed against backend data that the tests edit in
 * place. setUp adds 21 extra dramas, resets the process-wide feed cursor by reflection, and swaps
 * the other two tabs for proxies that return blank fragments; tearDown restores the list. Each
 * test starts the app through AppHost and polls the main looper until the FeedAdapter inside the
 * RecyclerView's ConcatAdapter has items. It then checks item counts, home requests counted from a
 * per-test baseline, the empty view with its retry, and a card tap that opens the player.
 */
package com.white.light.valvora.discover

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ConcatAdapter
import androidx.recyclerview.widget.RecyclerView
import app.network.TestBackend
import app.profile.UnlockAction
import app.service.HistoryManager
import com.white.light.valvora.AppHost
import com.white.light.valvora.R
import com.white.light.valvora.discover.ui.FeedAdapter
import locator.ServiceLocator
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import debounce.ClickDebounce
import java.util.concurrent.TimeUnit
import org.robolectric.Shadows.shadowOf
import com.alivc.player.playerkits.shortvideolist.AUIShortVideoListActivity
import org.robolectric.shadows.ShadowLooper
import server.BackendServer
import server.DramaData
import java.lang.reflect.Proxy

/**
 * The discover tab of the running app (DramaApplication registers DiscoverServiceImpl, MainActivity
 * opens on tab 1) against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class DiscoverFeedTest {
    private val server: BackendServer = TestBackend.server

    @Suppress("UNCHECKED_CAST")
    private val dramas = server.backend.data.dramas as MutableList<DramaData>

    /** 21 dramas beside the shipped ones while a test runs, so the feed (20 a page) has a second page. */
    private val more = dramas.toList().let { shipped ->
        (1..21).map { i ->
            val s = shipped[i % shipped.size]
            DramaData((2000 + i).toString(), "${s.title} $i", s.description, s.tagNames, s.categoryNames, s.tag,
                0, s.creationStatus, s.createdAt, s.updatedAt, s.freeChapters, s.price, s.chapters)
        }
    }
    /**
     * The size of the request log when the test starts; homeRequests counts only the entries after
     * it.
     */
    private var requestsBefore = 0
    /** The catalogue while a test empties it. */
    private var emptied: List<DramaData>? = null

    @Before
    fun setUp() {
        // With 21 more dramas the catalogue is larger than one page of 20, so scrolling to the end
        // loads a second page.
        dramas.addAll(more)
        requestsBefore = server.requests.size
        // The feed cursor lives for the process; each test is a fresh start of the app.
        Class.forName("com.white.light.valvora.discover.data.FeedPagingSourceKt")
            .getDeclaredField("mCurrentCursor").apply { isAccessible = true }.set(null, "")
        // The other two tabs show empty pages here; the discover tab is the app's own.
        ServiceLocator.register(HistoryManager::class.java, emptyPages(HistoryManager::class.java))
        ServiceLocator.register(UnlockAction::class.java, emptyPages(UnlockAction::class.java))
    }

    @After
    fun tearDown() {
        // Restores dramas that an empty-catalogue test removed but never put back because it
        // failed midway, then drops the extras so the next test starts from the shipped list.
        emptied?.let { dramas.addAll(it) }
        dramas.removeAll(more)
    }

    /**
     * Any method returning Fragment gives a blank Fragment, and every other method returns null.
     */
    private fun <T> emptyPages(type: Class<T>): T = type.cast(
        Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
            if (method.returnType == Fragment::class.java) Fragment() else null
        }
    )

    private fun waitUntil(what: String, condition: () -> Boolean) {
        // 600 rounds of 25 ms allow roughly 15 seconds, and each round drains the main looper so
        // posted UI work runs.
        repeat(600) {
            ShadowLooper.idleMainLooper()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("timed out waiting for $what")
    }

    private fun feed(activity: Activity): FeedAdapter? {
        // Returns null until the list has a ConcatAdapter. The FeedAdapter may sit one
        // ConcatAdapter deeper, so nested adapters are flattened one level before the first
        // FeedAdapter is taken.
        val concat = activity.findViewById<RecyclerView>(R.id.rvFeed).adapter as? ConcatAdapter ?: return null
        return concat.adapters.flatMap { if (it is ConcatAdapter) it.adapters else listOf(it) }
            .filterIsInstance<FeedAdapter>().firstOrNull()
    }

    private fun homeRequests() = server.requests.drop(requestsBefore).count { it == "GET drama_mall/home" }

    /**
     * Searches depth-first for a shown TextView with exactly this text; isShown skips hidden
     * views, so a gone empty view yields null.
     */
    private fun viewWithText(view: View, text: String): View? = when {
        view is TextView && view.text.toString() == text && view.isShown -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { viewWithText(view.getChildAt(it), text) }
        else -> null
    }

    @Test
    fun firstPageReachesTheScreen() {
        val activity = AppHost.start()
        waitUntil("the first page") { (feed(activity)?.itemCount ?: 0) > 0 }
        // Exactly one full page of 20 items, loaded by a single home request.
        assertEquals(20, feed(activity)!!.itemCount)
        assertEquals(1, homeRequests())
        // The recommend module comes first, then the feed module's name heads the feed.
        val rv = activity.findViewById<RecyclerView>(R.id.rvFeed)
        val texts = AppHost.visibleTexts(rv)
        assertTrue(texts.containsAll(listOf("Trending", "Hot")))

        // A tap on a feed card opens that drama in the player.
        rv.scrollToPosition(4)
        // Scrolling to position 4 brings feed cards into layout; the wait makes sure a bound
        // FeedVH exists before the tap.
        waitUntil("a feed card") { (0 until rv.childCount).any { rv.getChildViewHolder(rv.getChildAt(it)) is FeedAdapter.FeedVH } }
        val card = (0 until rv.childCount).map { rv.getChildViewHolder(rv.getChildAt(it)) }.first { it is FeedAdapter.FeedVH }
        // bindingAdapterPosition is the card's position within the FeedAdapter, not within the
        // combined list, and that is the index getItemAtPos takes.
        val item = feed(activity)!!.getItemAtPos(card.bindingAdapterPosition)!!
        // The taps' 800 ms window is process-wide: an earlier test's tap may still hold it.
        ClickDebounce.lastClickTime = 0L
        // Idling one second of looper time lets pending layout and posted work settle before the
        // tap.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS)
        card.itemView.performClick()
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(AUIShortVideoListActivity::class.java.name, player.component!!.className)
        assertEquals(item.dramaId, player.getStringExtra("drama_id"))
    }

    @Test
    fun secondPageAppends() {
        val activity = AppHost.start()
        waitUntil("the first page") { (feed(activity)?.itemCount ?: 0) > 0 }
        val rv = activity.findViewById<RecyclerView>(R.id.rvFeed)
        rv.scrollToPosition(rv.adapter!!.itemCount - 1)
        waitUntil("the second page") { feed(activity)!!.itemCount > 20 }
        // After the second page the feed holds the whole catalogue, the shipped dramas plus 21,
        // loaded by two home requests.
        assertEquals(dramas.size, feed(activity)!!.itemCount)
        assertEquals(2, homeRequests())
    }

    @Test
    fun emptyCatalogueShowsTheEmptyViewAndRetryReloads() {
        // The removed dramas are saved in emptied so that tearDown can restore them if an
        // assertion fails before they are put back.
        emptied = dramas.toList()
        dramas.clear()
        val activity = AppHost.start()
        val retryText = activity.getString(R.string.common_ui_load_retry_text)
        waitUntil("the empty view") { viewWithText(activity.findViewById(R.id.includeEmpty), retryText) != null }
        assertEquals(0, feed(activity)?.itemCount ?: 0)

        // The data is restored before retry is tapped, so the reload finds a full page. emptied is
        // cleared so tearDown does not add the dramas a second time.
        dramas.addAll(emptied!!)
        emptied = null
        viewWithText(activity.findViewById(R.id.includeEmpty), retryText)!!.performClick()
        waitUntil("the reloaded feed") { (feed(activity)?.itemCount ?: 0) > 0 }
        assertEquals(20, feed(activity)!!.itemCount)
        assertEquals(null, viewWithText(activity.findViewById(R.id.includeEmpty), retryText))
    }
}
