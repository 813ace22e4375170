/*
 * Holds one cursor-paged JSON page of PlayHistory entries, and here list is non-null.
 */
package com.white.light.valvora.service.data

import com.google.gson.annotations.SerializedName as JsonField

data class HistoryPageData(
    @JsonField("list")
    val list: List<PlayHistory>,
    @JsonField("next_cursor")
    val nextCursor: String,
    @JsonField("has_more")
    val hasMore: Boolean
)
