/*
 * Holds one cursor-paged JSON page of ChapterAndDrama entries, where only list may be null.
 */
package com.white.light.valvora.service.data

import com.google.gson.annotations.SerializedName as JsonField

data class FavoritePageData(
    @JsonField("list")
    val list: List<ChapterAndDrama>?,
    @JsonField("next_cursor")
    val nextCursor: String,
    @JsonField("has_more")
    val hasMore: Boolean
)
