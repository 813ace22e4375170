/*
 * One page of feed entries with the cursor and flag for the next page.
 */
package com.white.light.valvora.discover.data

import com.google.gson.annotations.SerializedName

data class FeedList(
    @SerializedName("feeds") val feed: List<FeedItem>,
    @SerializedName("cursor") val cursor: String,
    @SerializedName("has_next") val hasNext: Boolean
)
