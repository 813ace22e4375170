/*
 * Drives the search screen opened through its deep link, against the shared test backend, whose
 * drama list gets eleven extra "Moon Vow" dramas for each test and loses them afterwards. Each
 * test submits or types a keyword, then runs the main looper with waitFor until the adapters hold
 * what is expected. It then checks the adapters, view visibility, the activity started,
 * QtTrackAgent events, or how many "GET drama_search/list" requests the backend recorded. Results
 * are read from the adapters rather than from drawn views, except where a click needs a bound row.
 */
package com.white.light.popkon.search.ui

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import app.network.TestBackend
import com.alivc.player.playerkits.shortvideolist.AUIShortVideoListActivity
import com.quick.qt.analytics.QtTrackAgent
import com.white.light.popkon.deeplink.DeepLinkActivity
import com.white.light.valvora.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import search.holder.HistoryHolder
import server.BackendServer
import server.DramaData
import java.time.Duration

/** The search screen against the backend stand-in, opened as Android opens it. */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    // ApiClients.apiClient is built once per sandbox: the shared stand-in listens where it points.
    private val server: BackendServer = TestBackend.server

    // 11 "Moon" dramas beside the shipped ones while a test runs, so that "moon" fills a page of 10
    // and a second page.
    private val moons = (1..11).map {
        // Ids run from "301" to "3011" and titles from "Moon Vow 1" to "Moon Vow 11", so each
        // title appears exactly once in the expected sets below.
        DramaData("30$it", "Moon Vow $it", "Vows under the moon.", null, listOf("Romance"), null, 10L * it,
            "completed", 0, 0, 1, 10, listOf("One"))
    }
    /**
     * The unchecked cast gives write access to the very list the backend answers from, so dramas
     * added here show up in its search results.
     */
    @Suppress("UNCHECKED_CAST")
    private val dramas = server.backend.data.dramas as MutableList<DramaData>

    /**
     * Runs before every test and is paired with removeDramas, because the backend lives for the
     * whole run and would otherwise keep eleven more copies after each test.
     */
    @Before
    fun addDramas() {
        dramas.addAll(moons)
    }

    /**
     * Runs even when the test fails, so a failed test does not leave the extra dramas behind for
     * later tests.
     */
    @After
    fun removeDramas() {
        dramas.removeAll(moons)
    }

    /** Opens the link the discover tab's search entry opens, as the app routes it. */
    private fun open(): SearchActivity = AppHost.start(
        Intent(Intent.ACTION_VIEW, Uri.parse("valvora://search2/search"))
            .setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity::class.java)
    ) as SearchActivity

    /**
     * Each round advances the main looper's clock by 50 ms and sleeps 10 ms of real time so
     * network threads can answer. After 10 s of wall time, check throws IllegalStateException
     * naming what was awaited.
     */
    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    /**
     * Setting the text and then firing IME_ACTION_SEARCH acts like pressing the keyboard's search
     * key. The suggestion test below sets the text without this action.
     */
    private fun SearchActivity.submit(text: String) {
        viewBinding.searchInput.setText(text)
        viewBinding.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    /**
     * The two non-null assertions fail the test on a null item or title. Callers compare the
     * result as a set, so order is not checked.
     */
    private fun SearchActivity.resultTitles() = (0 until resultAdapter.itemCount).map { resultAdapter.getItem(it)!!.title!! }

    @Test
    fun keywordReturnsMatchingDramasThenASecondPage() {
        val activity = open()
        // Taken before submitting, so the final check counts only this test's page requests,
        // whatever the screen sent while opening.
        val listed = server.requests.count { it == "GET drama_search/list" }
        activity.submit("moon")
        waitFor("first page") { activity.resultAdapter.itemCount > 0 }
        // Eleven dramas match and a page holds ten, so the first page must be exactly titles 1 to
        // 10, in any order.
        assertEquals((1..10).map { "Moon Vow $it" }.toSet(), activity.resultTitles().toSet())
        assertEquals(View.VISIBLE, activity.viewBinding.filterContainer.visibility)

        // Triggers the refresh layout's load-more, which should request the next page; the wait
        // below ends once more than 10 items are held.
        activity.viewBinding.refreshLayout.autoLoadMore()
        waitFor("second page") { activity.resultAdapter.itemCount > 10 }
        assertEquals((1..11).map { "Moon Vow $it" }.toSet(), activity.resultTitles().toSet())
        // Two more requests: one for the first page and one for the second.
        assertEquals(listed + 2, server.requests.count { it == "GET drama_search/list" })
    }

    @Test
    fun aTapOnAResultOpensThePlayerFromItsCoverWithOneClickReport() {
        val activity = open()
        activity.submit("moon")
        // Waits for a bound view holder, not just adapter items, because the click must go to a
        // real itemView.
        waitFor("results") { activity.viewBinding.resultList.findViewHolderForAdapterPosition(0) != null }
        val card = activity.viewBinding.resultList.findViewHolderForAdapterPosition(0)!!.itemView
        val id = activity.resultAdapter.getItem(0)!!.dramaId
        // Evaluated on each call, so before and after see the click_video events QtTrackAgent
        // holds at that moment for this series id.
        val clicks = { QtTrackAgent.getEvents("click_video").count { it["series_id"] == id } }
        val before = clicks()
        card.performClick()
        // Read right after performClick without idling, so the player must be started inside the
        // click handling; reading it also takes the intent off the shadow's queue.
        val player = shadowOf(activity).nextStartedActivity
        assertEquals(AUIShortVideoListActivity::class.java.name, player.component!!.className)
        // The drama id is expected as the transitionName extra of the player's intent.
        assertEquals(id, player.getStringExtra("transitionName"))
        assertEquals(before + 1, clicks())
    }

    @Test
    fun typingAPrefixShowsHighlightedSuggestions() {
        val activity = open()
        // Only the text is set, with no editor action, so any suggestions come from typing alone.
        activity.viewBinding.searchInput.setText("Mid")
        waitFor("suggestions") { activity.associateAdapter.itemCount > 0 }
        val suggestion = activity.associateAdapter.getItem(0)!!
        assertEquals("Midnight Werewolf", suggestion.title)
        // single() fails unless exactly one ForegroundColorSpan overlaps 0..3, the "Mid" prefix of
        // "Midnight Werewolf".
        val span = suggestion.highlightedTitle!!.getSpans(0, 3, ForegroundColorSpan::class.java).single()
        assertEquals(0 to 3, suggestion.highlightedTitle!!.getSpanStart(span) to suggestion.highlightedTitle!!.getSpanEnd(span))
        // SPAN_EXCLUSIVE_EXCLUSIVE means text inserted at either edge of the span does not take
        // its colour.
        assertEquals(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, suggestion.highlightedTitle!!.getSpanFlags(span))
        assertEquals(View.VISIBLE, activity.viewBinding.suggestionList.visibility)
    }

    @Test
    fun historyKeepsTheLastTenNewestFirstAndDeleteRemovesOne() {
        val activity = open()
        val words = (1..11).map { "word$it" }
        for (word in words) {
            activity.submit(word)
            // Waits until this word tops the history before submitting the next, so the entries
            // are recorded in order. After word11, the list should be word11 down to word2, with
            // word1 dropped.
            waitFor("$word in the history") { activity.historyAdapter.getItem(0)?.title == word }
        }
        val history = { (0 until activity.historyAdapter.itemCount).map { activity.historyAdapter.getItem(it)!!.title } }
        // Eleven words reversed and cut to ten: word11, word10, …, word2.
        assertEquals(words.reversed().take(10), history())

        activity.viewBinding.clearIcon.performClick()
        // Waits for a bound row at position 1, since the menu button must be clicked on a real
        // view.
        waitFor("history shown") { activity.viewBinding.historyList.findViewHolderForAdapterPosition(1) != null }
        // Position 0 holds word11, so position 1 is word10.
        val row = activity.viewBinding.historyList.findViewHolderForAdapterPosition(1) as HistoryHolder
        row.getBinding().menuButton.performClick()
        waitFor("word10 deleted") { activity.historyAdapter.itemCount == 9 }
        // Subtracting an element removes its first occurrence, leaving word11, word9, …, word2.
        assertEquals(words.reversed().take(10) - "word10", history())
    }

    @Test
    fun emptyKeywordDoesNotSearch() {
        val activity = open()
        val listed = server.requests.count { it == "GET drama_search/list" }
        activity.submit("   ")
        // Gives the main looper 500 ms of simulated time, so a search the blank keyword might
        // start has time to be sent before counting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(listed, server.requests.count { it == "GET drama_search/list" })
        assertEquals(0, activity.resultAdapter.itemCount)
        // The filter bar is expected to stay GONE, unlike the VISIBLE state after a real search.
        assertEquals(View.GONE, activity.viewBinding.filterContainer.visibility)
    }
}
