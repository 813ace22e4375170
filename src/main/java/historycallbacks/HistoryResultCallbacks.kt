/*
 * Each class is a function object passed as a request's success or error handler. Errors always
 * reach the callback as code -1 with the throwable's message, and successes of write requests
 * reach it as true.
 */
package historycallbacks

import app.callback.LoginCallback
import app.collection.DeleteResultCallback
import app.log.Logger3
import com.white.light.valvora.service.data.HistoryItem
import com.white.light.valvora.service.data.HistoryPageData

// Success and error handlers of the history and favourites requests (HistoryServiceImpl,
// CollectionServiceImpl); each hands the answer on to the caller's callback.

private const val TAG = "HistoryService"

/**
 * Only logs the favourite's id; the result value is ignored.
 */
class FavoriteSuccess(private val dramaId: Long) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        Logger3.log(TAG, "addFavorite success: $dramaId")
    }
}

class FavoriteError : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Logger3.log(TAG, "addFavorite error: ${error.message}")
    }
}

/**
 * Reports true whatever the response holds; a null callback makes this a no-op.
 */
class BatchRemoveSuccess(private val callback: DeleteResultCallback?, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        callback?.onResult(true)
    }
}

class BatchRemoveError(private val callback: DeleteResultCallback?, private val kind: Int) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        callback?.onError(-1, error.message)
    }
}

class EditBatchSuccess(private val callback: LoginCallback<Any?>?, private val kind: Int) : (Any?) -> Unit {
    override fun invoke(result: Any?) {
        callback?.onResult(true)
    }
}

class EditBatchError(private val callback: LoginCallback<Any?>?) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        callback?.onError(-1, error.message)
    }
}

/** Hands on the newest history of the page as a HistoryItem, or null when the list is empty. */
class FetchHistorySuccess(private val callback: LoginCallback<HistoryItem>?, private val kind: Int) : (HistoryPageData?) -> Unit {
    override fun invoke(page: HistoryPageData?) {
        // Picks the entry with the largest lastWatchTime, not the first of the page: for times
        // 100, 300, 200 the 300 one wins. A null page or list yields null.
        val history = page?.list?.maxByOrNull { it.lastWatchTime }
        val item = history?.let {
            HistoryItem().apply {
                // A missing drama id, cover, tag list or status becomes an empty string rather
                // than null; tags are joined with commas, so [a, b] gives "a,b".
                dramaId = it.resource.drama.dramaId ?: ""
                chapterId = it.resource.chapter.chapterId
                totalChapter = it.resource.drama.totalChapter
                // The chapter's sortNo is stored as the playing count.
                playingCount = it.resource.chapter.sortNo
                coverUrl = it.resource.drama.coverUrl ?: ""
                tagNames = it.resource.drama.tagNames?.joinToString(",") ?: ""
                creationStatus = it.resource.drama.creationStatus ?: ""
                title = it.resource.drama.title
                timestamp = it.lastWatchTime
            }
        }
        // Called even when item is null, so the caller hears an empty history as a null result,
        // not as an error.
        callback?.onResult(item)
    }
}

class FetchHistoryError(private val callback: LoginCallback<HistoryItem>?) : (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        callback?.onError(-1, error.message)
    }
}
