/*
 * Gson request body that sends a single drama id under drama_id.
 */
package com.white.light.popkon.history.net

import com.google.gson.annotations.SerializedName as JsonField

data class FavoriteRequest(@field:JsonField("drama_id") val dramaId: Long?)
