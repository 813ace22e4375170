package services

import app.collection.DeleteResultCallback

/** The favourites service: adds a drama to my list and removes a batch of them. */
interface CollectionRepository {
    fun addFavorite(dramaId: Long)

    fun batchRemoveFavorites(dramaIds: List<Long>, callback: DeleteResultCallback?)
}
