package com.white.light.popkon.search.ui

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.View
import android.view.inputmethod.EditorInfo
import app.network.ApiClients
import com.white.light.valvora.AppHost
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import search.holder.HistoryHolder
import server.Backend
import server.BackendServer
import server.DataSet
import server.DramaData
import java.net.ServerSocket
import java.net.URI
import java.time.Duration

/**
 * The search screen against the backend stand-in, opened as Android opens it.
 * Waiting in src/test/pending: the screen compiles once app.network.ApiClients (startup and login
 * parts) and com.white.light.valvora.image.AdvancedDraweeView (images part) are in the build; then
 * move it to src/test/java. Run against a local ApiClients with the interceptors now in the build and
 * a bare AdvancedDraweeView, its four tests passed.
 */
@RunWith(RobolectricTestRunner::class)
class SearchActivityTest {
    private lateinit var server: BackendServer

    @Before
    fun startBackend() {
        if (System.getProperty("valvora.base_url") == null) {
            System.setProperty("valvora.base_url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        }
        // The shipped data set plus 11 "Moon" dramas, so that "moon" fills a page of 10 and a second.
        val data = DataSet.load()
        val moons = (1..11).map {
            DramaData("30$it", "Moon Vow $it", "Vows under the moon.", null, listOf("Romance"), null, 10L * it,
                "completed", 0, 0, 1, 10, listOf("One"))
        }
        val backend = Backend(DataSet(data.dramas + moons, data.products, data.users, data.config))
        server = BackendServer(backend).start(URI(ApiClients.apiClient.baseUrl).port)
    }

    @After
    fun stopBackend() = server.stop()

    private fun open(): SearchActivity =
        AppHost.start(Intent(RuntimeEnvironment.getApplication(), SearchActivity::class.java)) as SearchActivity

    private fun waitFor(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(10)
        }
    }

    private fun SearchActivity.submit(text: String) {
        viewBinding.searchInput.setText(text)
        viewBinding.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
    }

    private fun SearchActivity.resultTitles() = (0 until resultAdapter.itemCount).map { resultAdapter.getItem(it)!!.title!! }

    @Test
    fun keywordReturnsMatchingDramasThenASecondPage() {
        val activity = open()
        activity.submit("moon")
        waitFor("first page") { activity.resultAdapter.itemCount > 0 }
        assertEquals((1..10).map { "Moon Vow $it" }.toSet(), activity.resultTitles().toSet())
        assertEquals(View.VISIBLE, activity.viewBinding.filterContainer.visibility)

        activity.viewBinding.refreshLayout.autoLoadMore()
        waitFor("second page") { activity.resultAdapter.itemCount > 10 }
        assertEquals((1..11).map { "Moon Vow $it" }.toSet(), activity.resultTitles().toSet())
        assertEquals(2, server.requests.count { it == "GET drama_search/list" })
    }

    @Test
    fun typingAPrefixShowsHighlightedSuggestions() {
        val activity = open()
        activity.viewBinding.searchInput.setText("Mid")
        waitFor("suggestions") { activity.associateAdapter.itemCount > 0 }
        val suggestion = activity.associateAdapter.getItem(0)!!
        assertEquals("Midnight Werewolf", suggestion.title)
        val span = suggestion.highlightedTitle!!.getSpans(0, 3, ForegroundColorSpan::class.java).single()
        assertEquals(0 to 3, suggestion.highlightedTitle!!.getSpanStart(span) to suggestion.highlightedTitle!!.getSpanEnd(span))
        assertEquals(Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, suggestion.highlightedTitle!!.getSpanFlags(span))
        assertEquals(View.VISIBLE, activity.viewBinding.suggestionList.visibility)
    }

    @Test
    fun historyKeepsTheLastTenNewestFirstAndDeleteRemovesOne() {
        val activity = open()
        val words = (1..11).map { "word$it" }
        for (word in words) {
            activity.submit(word)
            waitFor("$word in the history") { activity.historyAdapter.getItem(0)?.title == word }
        }
        val history = { (0 until activity.historyAdapter.itemCount).map { activity.historyAdapter.getItem(it)!!.title } }
        assertEquals(words.reversed().take(10), history())

        activity.viewBinding.clearIcon.performClick()
        waitFor("history shown") { activity.viewBinding.historyList.findViewHolderForAdapterPosition(1) != null }
        val row = activity.viewBinding.historyList.findViewHolderForAdapterPosition(1) as HistoryHolder
        row.getBinding().menuButton.performClick()
        waitFor("word10 deleted") { activity.historyAdapter.itemCount == 9 }
        assertEquals(words.reversed().take(10) - "word10", history())
    }

    @Test
    fun emptyKeywordDoesNotSearch() {
        val activity = open()
        activity.submit("   ")
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertTrue(server.requests.none { it.startsWith("GET drama_search/list") })
        assertEquals(0, activity.resultAdapter.itemCount)
        assertEquals(View.GONE, activity.viewBinding.filterContainer.visibility)
    }
}
