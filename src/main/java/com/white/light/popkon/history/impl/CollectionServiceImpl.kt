/*
 * Sends favorite add and batch-remove requests through the API client and routes each result to a
 * success or error consumer. Adding also stores the current time in collection preferences, and
 * removal passes the caller's optional callback to both consumers.
 */
package com.white.light.popkon.history.impl

import app.collection.DeleteResultCallback

import historycallbacks.BatchRemoveError
import historycallbacks.BatchRemoveSuccess
import historycallbacks.FavoriteError
import historycallbacks.FavoriteSuccess

import apiclient.PackManager

import prefs.CollectionPrefs

import com.white.light.popkon.history.net.BatchRemoveFavoriteRequest
import com.white.light.popkon.history.net.FavoriteRequest
import com.white.light.valvora.network.NetworkRxUtils

import services.CollectionRepository

class CollectionServiceImpl : CollectionRepository {

    override fun addFavorite(dramaId: Long) {
        val request = FavoriteRequest(dramaId)
        NetworkRxUtils.subscribeResult(NetworkRxUtils.toSafeSingle(PackManager.api().addFavorite(request)), FavoriteSuccess(dramaId), FavoriteError())
        // The timestamp is saved unconditionally here, whichever consumer later receives the
        // server result.
        CollectionPrefs().saveLong("collect_video_time",System.currentTimeMillis())
    }

    override fun batchRemoveFavorites(dramaIds: List<Long>, callback: DeleteResultCallback?) {
        val request = BatchRemoveFavoriteRequest(dramaIds)
        // Unlike addFavorite, removal wraps the call with toSafeSingleAlt; a null callback is
        // passed through to both handlers as is.
        NetworkRxUtils.subscribeResult(NetworkRxUtils.toSafeSingleAlt(PackManager.api().removeFavorites(request)), BatchRemoveSuccess(callback, 0), BatchRemoveError(callback, 0))
    }
}
