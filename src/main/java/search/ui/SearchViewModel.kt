/*
 * Backs a search screen. It exposes the typed query and the search history as LiveData, and drama
 * results and associate suggestions as shared flows. Each request function cancels its previous
 * job before launching a new collection of a repository flow, so only the newest request keeps
 * emitting. History reads and writes go through HistoryStore on the IO dispatcher under its
 * writeLock, and every change ends with publishHistory posting a freshly sorted list.
 */
package search.ui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.white.light.valvora.search.entity.net.DramaEntity
import com.white.light.valvora.search.entity.net.SearchAssociateEntity
import com.white.light.valvora.search.entity.net.SearchHistoryEntity
import app.history3.HistoryItemDescComparator
import app.history3.HistoryStore
import historydb.HistoryItem2
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import search.repository.SearchRepository
import search.repository.RequestResult

class SearchViewModel : ViewModel() {

    val query = MutableLiveData<String>()
    /**
     * Refers to the same object as query, so writes through either name are the same write.
     */
    val queryLiveData = query
    val history = MutableLiveData<List<SearchHistoryEntity>>()
    val historyLiveData = history

    private val repository = SearchRepository()


    // 搜索剧名结果
    val dramaFlow = MutableSharedFlow<RequestResult<DramaEntity>>()
    /**
     * A default MutableSharedFlow has no replay or buffer, so a result emitted while nothing
     * collects is dropped.
     */
    val dramaState = dramaFlow.asSharedFlow()

    // 剧集联想结果
    val associateFlow = MutableSharedFlow<RequestResult<SearchAssociateEntity>>()
    val associateState = associateFlow.asSharedFlow()

    /**
     * These hold the latest launched request so that the next request or onCleared can cancel it.
     */
    private var associateJob: Job? = null
    private var dramaJob: Job? = null

    /**
     * Loads the stored history once, off the main thread, so the screen has a list before any save
     * or delete.
     */
    init {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                publishHistory(this@SearchViewModel)
            }
        }
    }

    /**
     * The caller does not wait, because cancelAndJoin runs inside a new coroutine.
     */
    fun collectDramaList() {
        viewModelScope.launch {
            collectAndCancelDramaList()
        }
    }

    fun collectAssociateList() {
        viewModelScope.launch {
            collectAndCancelAssociateList()
        }
    }

    // Cancels the running request and waits until it has stopped emitting.
    private suspend fun collectAndCancelDramaList() {
        dramaJob?.cancelAndJoin()
    }

    private suspend fun collectAndCancelAssociateList() {
        associateJob?.cancelAndJoin()
    }

    fun requestAssociateSearch(query: String) {
        associateJob?.cancel()
        // The old job is cancelled first so that two requests never interleave emissions into
        // associateFlow, and collectLatest drops a pending emit once a newer result arrives.
        associateJob = viewModelScope.launch {
            repository.collectAssociateList(query).collectLatest { result ->
                associateFlow.emit(result)
            }
        }
    }

    fun requestDramaListSearch(keyword: String, cursor: String) {
        // Stops suggestion updates so that none arrive after a drama search starts. Neither cancel
        // waits for its job to finish.
        collectAssociateList()
        // 关闭旧的协程 if exist
        associateJob?.cancel()
        dramaJob?.cancel()

        dramaJob = viewModelScope.launch {
            repository.collectSearchResult(keyword, cursor).collectLatest { result ->
                dramaFlow.emit(result)
            }
        }
    }

    fun saveHistory(keyword: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val trimmed = keyword.trim()
                // A blank keyword, such as "   ", saves nothing but still republishes the current
                // history.
                if (trimmed.isBlank()) {
                    HistoryStore.listIds()
                } else {
                    // Saving and trimming under writeLock keeps them from interleaving with a
                    // concurrent delete or history read. On failure the error is printed and the
                    // history is still republished.
                    synchronized(HistoryStore.writeLock) {
                        try {
                            HistoryStore.saveItem(
                                HistoryItem2().also {
                                    it.keyword = trimmed
                                    it.time = System.currentTimeMillis()
                                }
                            )
                            HistoryStore.trimHistory()
                            HistoryStore.listIds()
                        } catch (e: Exception) {
                            e.printStackTrace()
                            HistoryStore.listIds()
                        }
                    }
                }
                publishHistory(this@SearchViewModel)
            }
        }
    }

    fun deleteHistory(keyword: String) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                // The keyword is passed as the id to delete.
                synchronized(HistoryStore.writeLock) {
                    HistoryStore.deleteById(keyword)
                }
                publishHistory(this@SearchViewModel)
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
        associateJob?.cancel()
        dramaJob?.cancel()
        collectDramaList()
        collectAssociateList()
    }

    companion object {
        // Reads the stored history in sorted order and posts it as entities
        private fun publishHistory(viewModel: SearchViewModel) {
            // Reads under the same lock as the writers. A load failure yields an empty list, which
            // clears the displayed history.
            val raw = synchronized(HistoryStore.writeLock) {
                try {
                    HistoryStore.loadAll().sortedWith(HistoryItemDescComparator()).toMutableList()
                } catch (e: Exception) {
                    e.printStackTrace()
                    ArrayList<HistoryItem2>()
                }
            }

            // postValue is used because this runs on an IO thread.
            viewModel.history.postValue(raw.map { SearchHistoryEntity(it.keyword) })
        }
    }
}
