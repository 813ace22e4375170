/*
 * Declares the history calls. Calls to the backend report through a LoginCallback, while the last
 * history item and per-video progress are read and written directly. The default methods are
 * aliases with no logic of their own, so an implementation only needs to provide the base methods.
 */
package app.service

import androidx.fragment.app.Fragment
import app.callback.LoginCallback
import com.white.light.valvora.service.data.HistoryItem

/**
 * The history service: the my-list tab's page (MainActivity's tab 0), the play history on the
 * backend and the last history and per-video progress the player keeps on this device.
 */
interface HistoryManager {
    fun createHistoryFragment(): Fragment

    /** The most recent history from the backend (first page of one), or null when there is none. */
    fun fetchHistory(callback: LoginCallback<HistoryItem>?)

    fun saveHistory(item: HistoryItem)

    fun getLastHistory(): HistoryItem?

    fun deleteHistory(dramaIds: ArrayList<Long>, callback: LoginCallback<Any?>?)

    /**
     * Progress is keyed by the video id string; setProgress takes the value before the id.
     */
    fun getProgress(vid: String): Int

    fun setProgress(progress: Int, vid: String)

    /**
     * unlockedReason may be null.
     */
    fun reportProgress(dramaId: Long, chapterId: Long, currentTime: Long, unlockedReason: Int?)

    // The names other callers give the same members.
    fun latestHistory(): HistoryItem? = getLastHistory()

    /**
     * Like the other item aliases, this returns exactly getLastHistory, including its null.
     */
    fun currentItem(): HistoryItem? = getLastHistory()

    fun currentHistoryItem(): HistoryItem? = getLastHistory()

    fun getHistoryItem(): HistoryItem? = getLastHistory()

    fun getPlayTime(vid: String): Int = getProgress(vid)

    fun recordWatch(dramaId: Long, chapterId: Long, currentTime: Long, unlockedReason: Int?) =
        reportProgress(dramaId, chapterId, currentTime, unlockedReason)
}
