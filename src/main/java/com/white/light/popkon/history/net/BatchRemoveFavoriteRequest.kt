/*
 * Gson request body that sends a list of drama ids under drama_ids.
 */
package com.white.light.popkon.history.net

import com.google.gson.annotations.SerializedName as JsonField

data class BatchRemoveFavoriteRequest(@field:JsonField("drama_ids") val dramaIds: List<Long>?)
