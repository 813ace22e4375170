/*
 * One drama entry from a feed or module, mapped from JSON by Gson.
 */
package com.white.light.valvora.discover.data

import com.google.gson.annotations.SerializedName

data class FeedItem(
    @SerializedName("drama_id") val dramaId: String,
    @SerializedName("cover_url") val coverUrl: String,
    @SerializedName("title") val title: String,
    @SerializedName("category_list") val categoryList: List<String>,
    @SerializedName("attention") val attention: String,
    @SerializedName("tag") val tag: Int? = null,
    @SerializedName("track") val track: Map<String, Any>? = null,
)
