package com.white.light.valvora.discover.data

import com.google.gson.annotations.SerializedName as b_2

/**
 * tag and track default to null when the response leaves them out.
 */
data class FeedItem(
    @b_2("drama_id") val dramaId: String,
    @b_2("cover_url") val coverUrl: String,
    @b_2("title") val title: String,
    @b_2("category_list") val categoryList: List<String>,
    @b_2("attention") val attention: String,
    @b_2("tag") val tag: Int? = null,
    @b_2("track") val track: Map<String, Any>? = null,
)
