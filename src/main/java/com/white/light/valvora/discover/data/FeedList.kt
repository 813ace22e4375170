package com.white.light.valvora.discover.data

import com.google.gson.annotations.SerializedName as b_2

/**
 * Pass cursor to the next loadPage call while hasNext is true.
 */
data class FeedList(
    @b_2("feeds") val feed: List<FeedItem>,
    @b_2("cursor") val cursor: String,
    @b_2("has_next") val hasNext: Boolean
)
