/*
 * Manages viewing history by combining server calls, a local history store and per-video playback
 * progress kept in preferences. Network methods build a request body, wrap the API call through
 * NetworkRxUtils and subscribe a success and an error consumer, handing the caller's callback to
 * them. Store and progress methods run directly on the calling thread. The companion exposes a
 * shared single-thread executor for I/O work.
 */
package com.white.light.popkon.history.impl

import consumers.ResultConsumer

import errors.ErrorConsumer


import historycallbacks.EditBatchError
import historycallbacks.EditBatchSuccess
import historycallbacks.FetchHistoryError
import historycallbacks.FetchHistorySuccess

import apiclient.PackManager

import app.log.Logger3

import com.white.light.popkon.history.HistoryFragment
import com.white.light.popkon.history.net.BatchRemoveFavoriteRequest
import com.white.light.popkon.history.net.ReportProgressRequest
import com.white.light.valvora.network.NetworkRxUtils
import com.white.light.valvora.service.data.HistoryItem

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicLong

import app.service.HistoryManager

import app.callback.LoginCallback

import historystore.HistoryStore

import prefs.HistoryPrefs

class HistoryServiceImpl : HistoryManager {

    companion object {
        @JvmField
        val ioExecutor: ExecutorService = Executors.newSingleThreadExecutor(object : ThreadFactory {
            val counter = AtomicLong(0)
            override fun newThread(r: Runnable): Thread {
                val thread = Thread(r, "HistoryIo#${counter.incrementAndGet()}")
                thread.isDaemon = true
                return thread
            }
        })
    }

    override fun fetchHistory(callback: LoginCallback<HistoryItem>?) {
        NetworkRxUtils.subscribeResult(NetworkRxUtils.toSafeSingle(PackManager.api().getHistory(null, 1)), FetchHistorySuccess(callback, 0), FetchHistoryError(callback))
    }

    override fun saveHistory(item: HistoryItem) {
        HistoryStore.getInstance().save(item)
    }

    override fun getLastHistory(): HistoryItem? {
        // The return type is nullable, so callers must handle a store with nothing saved.
        return HistoryStore.getInstance().getLast()
    }

    /**
     * Deletion reuses the favorites batch body, so the ids go out under drama_ids, but it calls
     * batchRemove instead of removeFavorites.
     */
    override fun deleteHistory(dramaIds: ArrayList<Long>, callback: LoginCallback<Any?>?) {
        val request = BatchRemoveFavoriteRequest(dramaIds)
        NetworkRxUtils.subscribeResult(NetworkRxUtils.toSafeSingleAlt(PackManager.api().batchRemove(request)), EditBatchSuccess(callback, 0), EditBatchError(callback))
    }

    override fun createHistoryFragment(): HistoryFragment {
        return HistoryFragment()
    }

    override fun getProgress(vid: String): Int {
        val prefs = HistoryPrefs()
        // 读取数据
        val progress = prefs.getInt("progress_$vid",0)
        Logger3.log("HistoryServiceImpl", "获取播放时间: ${vid}; ${progress}")
        return progress
    }

    override fun setProgress(progress: Int, vid: String) {
        Logger3.log("HistoryServiceImpl", "设置播放时间: ${vid}; ${progress}")

        // If this format drifts from the one used in getProgress, saved positions will no longer
        // be found.
        val key = "progress_$vid"
        val prefs = HistoryPrefs()
        // 写入数据
        prefs.saveInt(key,progress)
    }

    override fun reportProgress(dramaId: Long, chapterId: Long, currentTime: Long, unlockedReason: Int?) {
        val request = ReportProgressRequest(dramaId, chapterId, currentTime, unlockedReason)
        // No caller callback is involved; results go to generic consumers built with 1.
        NetworkRxUtils.subscribeResult(NetworkRxUtils.toSafeSingle(PackManager.api().reportProgress(request)), ResultConsumer(1), ErrorConsumer(1))
    }
}
