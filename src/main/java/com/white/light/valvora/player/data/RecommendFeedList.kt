/*
 * One page of feed items, plus the cursor and has_next flag that drive paging.
 */
package com.white.light.valvora.player.data

import com.google.gson.annotations.SerializedName

data class RecommendFeedList(
    @SerializedName("feeds") val feed: List<RecommendFeedItem> = emptyList(),
    @SerializedName("cursor") val cursor: String,
    @SerializedName("has_next") val hasNext: Boolean,
)
