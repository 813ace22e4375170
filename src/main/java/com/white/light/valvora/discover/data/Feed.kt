package com.white.light.valvora.discover.data

import com.google.gson.annotations.SerializedName as b_2

/**
 * One home module; cursor and hasNext page through that module alone.
 */
data class Feed(
    @b_2("type") val type: Int,
    @b_2("name") val name: String,
    @b_2("dramas") val dramas: List<FeedItem>,
    @b_2("cursor") val cursor: String,
    @b_2("has_next") val hasNext: Boolean
)
