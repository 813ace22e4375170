/*
 * One home module with its dramas, plus its own cursor and has-next flag for paging.
 */
package com.white.light.valvora.discover.data

import com.google.gson.annotations.SerializedName

data class Feed(
    @SerializedName("type") val type: Int,
    @SerializedName("name") val name: String,
    @SerializedName("dramas") val dramas: List<FeedItem>,
    @SerializedName("cursor") val cursor: String,
    @SerializedName("has_next") val hasNext: Boolean
)
