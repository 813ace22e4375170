package com.white.light.valvora.player.data

import com.google.gson.annotations.SerializedName as b_2

/**
 * cursor and hasNext have no defaults, so both must be supplied, while a missing feeds list
 * becomes empty.
 */
data class RecommendFeedList(
    @b_2("feeds") val feed: List<RecommendFeedItem> = emptyList(),
    @b_2("cursor") val cursor: String,
    @b_2("has_next") val hasNext: Boolean,
)
