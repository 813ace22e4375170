package com.white.light.popkon.search.ui

import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import app.adapter.SearchListAdapter
import app.adapter.ViewHolderRegistry
import app.ui.binding.SearchBinding
import com.white.light.valvora.search.base.SearchBaseActivity
import com.white.light.valvora.search.entity.net.DramaEntity
import com.white.light.valvora.search.entity.net.SearchAssociateEntity
import com.white.light.valvora.search.entity.net.SearchHistoryEntity
import editmode.EditModeController
import editmode.EditModeFactory
import form.SearchQueryState
import kotlinx.coroutines.launch
import search.holder.AssociateHolder
import search.holder.HistoryHolder
import search.holder.ResultHolder
import search.repository.RequestResult
import search.repository.RequestStatus
import search.ui.AssociateBinder
import search.ui.AssociateExposureListener
import search.ui.AssociateHolderFactory
import search.ui.HistoryBinder
import search.ui.HistoryExposureListener
import search.ui.HistoryHolderFactory
import search.ui.ResultBinder
import search.ui.ResultExposureListener
import search.ui.ResultHolderFactory
import search.ui.SearchFocusChangeListener
import search.ui.SearchViewModel
import tasks.DelayedTask
import ui.click.ActionClickListener
import java.util.UUID

/**
 * The search screen: an empty field shows the search history, typing shows suggestions, and
 * submitting a keyword shows its results, page by page.
 */
class SearchActivity : SearchBaseActivity() {

    lateinit var viewBinding: SearchBinding
    lateinit var viewModel: SearchViewModel
    lateinit var associateAdapter: SearchListAdapter<SearchAssociateEntity, SearchViewModel>
    lateinit var historyAdapter: SearchListAdapter<SearchHistoryEntity, SearchViewModel>
    lateinit var resultAdapter: SearchListAdapter<DramaEntity, SearchViewModel>

    /** Shows suggestions for what is typed (attached only while the field has focus). */
    val searchTextWatcher: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            onInputChanged(s?.toString().orEmpty())
        }
    }

    /** The keyword whose results are shown. */
    private var keyword = ""
    /** The cursor of the page being loaded ("" for the first), and of the next page. */
    private var loadingCursor = ""
    private var nextCursor: String? = null
    private val results = ArrayList<DramaEntity>()

    /** Exposure reports of the three lists (trending_words_show, search_result_show, show_video). */
    private lateinit var associateTracker: EditModeController
    private lateinit var historyTracker: EditModeController
    private lateinit var resultTracker: EditModeController

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewBinding = SearchBinding.inflate(layoutInflater)
        setContentView(viewBinding.getRoot())
        viewModel = ViewModelProvider(this).get(SearchViewModel::class.java)

        associateAdapter = SearchListAdapter(ViewHolderRegistry<SearchAssociateEntity>().apply {
            register(SearchAssociateEntity::class.java, AssociateHolderFactory()) { holder, item -> AssociateBinder()(holder as AssociateHolder, item) }
        }, viewModel)
        historyAdapter = SearchListAdapter(ViewHolderRegistry<SearchHistoryEntity>().apply {
            register(SearchHistoryEntity::class.java, HistoryHolderFactory()) { holder, item -> HistoryBinder()(holder as HistoryHolder, item) }
        }, viewModel)
        resultAdapter = SearchListAdapter(ViewHolderRegistry<DramaEntity>().apply {
            register(DramaEntity::class.java, ResultHolderFactory()) { holder, item -> ResultBinder()(holder as ResultHolder, item) }
        }, viewModel)
        viewBinding.suggestionList.layoutManager = LinearLayoutManager(this)
        viewBinding.suggestionList.adapter = associateAdapter
        viewBinding.historyList.layoutManager = LinearLayoutManager(this)
        viewBinding.historyList.adapter = historyAdapter
        viewBinding.resultList.layoutManager = LinearLayoutManager(this)
        viewBinding.resultList.adapter = resultAdapter
        associateTracker = EditModeFactory.create(viewBinding.suggestionList, AssociateExposureListener(this))
        historyTracker = EditModeFactory.create(viewBinding.historyList, HistoryExposureListener(this))
        resultTracker = EditModeFactory.create(viewBinding.resultList, ResultExposureListener(this))

        viewBinding.searchInput.onFocusChangeListener = SearchFocusChangeListener(this)
        viewBinding.searchInput.setOnEditorActionListener { v, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search(v.text.toString(), "input")
                true
            } else {
                false
            }
        }
        viewBinding.searchIcon.setOnClickListener { search(viewBinding.searchInput.text.toString(), "input") }
        viewBinding.clearIcon.setOnClickListener {
            // Focus first, so that the watcher sees the field emptied and shows the history.
            viewBinding.searchInput.requestFocus()
            viewBinding.searchInput.setText("")
        }
        viewBinding.backButton.setOnClickListener(ActionClickListener(this, 1))
        viewBinding.cancelText.setOnClickListener(ActionClickListener(this, 1))
        viewBinding.refreshLayout.setEnableRefresh(false)
        viewBinding.refreshLayout.onLoadMore { loadNextPage() }

        viewModel.historyLiveData.observe(this) { history ->
            historyAdapter.setItems(history)
            historyTracker.reset()
            historyTracker.onDataLoaded()
            if (viewBinding.historyList.visibility == View.VISIBLE) showState(DEFAULT_STATE)
        }
        lifecycleScope.launch { viewModel.associateState.collect { onAssociateResult(it) } }
        lifecycleScope.launch { viewModel.dramaState.collect { onDramaResult(it) } }

        showState(DEFAULT_STATE)
        viewBinding.searchInput.requestFocus()
    }

    /** Empty field: the history; anything typed: its suggestions. */
    private fun onInputChanged(text: String) {
        viewBinding.clearIcon.visibility = if (text.isEmpty()) View.GONE else View.VISIBLE
        val query = text.trim()
        if (query.isEmpty()) {
            associateAdapter.clearItems()
            showState(DEFAULT_STATE)
            return
        }
        viewModel.requestAssociateSearch(query)
        showState(ASSOCIATE_STATE)
    }

    /** Searches [word] (from the field, a suggestion or the history); an empty word searches nothing. */
    fun search(word: String, source: String) {
        val keyword = word.trim()
        if (keyword.isEmpty()) return
        this.keyword = keyword
        SearchQueryState.cellLabel = keyword
        SearchQueryState.inputType = source
        SearchQueryState.enabled = source == "input"
        SearchQueryState.inputLabel = UUID.randomUUID().toString()

        val input = viewBinding.searchInput
        if (input.text.toString() != keyword) {
            input.removeTextChangedListener(searchTextWatcher)
            input.setText(keyword)
            input.setSelection(keyword.length)
            if (input.hasFocus()) input.addTextChangedListener(searchTextWatcher)
        }
        viewBinding.clearIcon.visibility = View.VISIBLE
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager).hideSoftInputFromWindow(input.windowToken, 0)
        input.post(DelayedTask(this, 2))

        results.clear()
        resultAdapter.clearItems()
        resultTracker.reset()
        nextCursor = null
        loadingCursor = ""
        viewBinding.refreshLayout.resetNoMoreData()
        showState(RESULT_STATE)
        viewModel.saveHistory(keyword)
        viewModel.requestDramaListSearch(keyword, "")
    }

    private fun loadNextPage() {
        val cursor = nextCursor
        if (cursor == null) {
            viewBinding.refreshLayout.finishLoadMoreWithDelay(noMoreData = true)
            return
        }
        loadingCursor = cursor
        viewModel.requestDramaListSearch(keyword, cursor)
    }

    private fun onAssociateResult(result: RequestResult<SearchAssociateEntity>) {
        // Only the answer for what the field holds now is shown.
        if (result.status != RequestStatus.SUCCESS || result.requestOnly != viewBinding.searchInput.text.toString().trim()) return
        associateAdapter.setItems(result.data.orEmpty())
        associateTracker.reset()
        associateTracker.onDataLoaded()
    }

    private fun onDramaResult(result: RequestResult<DramaEntity>) {
        if (result.requestOnly != keyword) return
        val firstPage = loadingCursor.isEmpty()
        when (result.status) {
            RequestStatus.LOADING -> if (firstPage) viewBinding.loadingAnimation.visibility = View.VISIBLE
            RequestStatus.SUCCESS -> {
                viewBinding.loadingAnimation.visibility = View.GONE
                results.addAll(result.data.orEmpty())
                resultAdapter.setItems(results)
                resultTracker.onDataLoaded()
                nextCursor = if (result.hasNext) result.cursor else null
                viewBinding.refreshLayout.finishLoadMoreWithDelay(noMoreData = nextCursor == null)
            }
            RequestStatus.ERROR -> {
                viewBinding.loadingAnimation.visibility = View.GONE
                viewBinding.refreshLayout.finishLoadMoreWithDelay(success = false)
            }
        }
    }

    /** Shows one of the three lists: history, suggestions or results. */
    private fun showState(state: Int) {
        val history = state == DEFAULT_STATE
        viewBinding.titleText.visibility = if (history && historyAdapter.itemCount > 0) View.VISIBLE else View.GONE
        viewBinding.historyList.visibility = if (history) View.VISIBLE else View.GONE
        viewBinding.suggestionList.visibility = if (state == ASSOCIATE_STATE) View.VISIBLE else View.GONE
        viewBinding.filterContainer.visibility = if (state == RESULT_STATE) View.VISIBLE else View.GONE
    }

    companion object {
        const val DEFAULT_STATE = 0
        const val ASSOCIATE_STATE = 1
        const val RESULT_STATE = 2
    }
}
