/*
 * Holds one recommended-feed entry that Gson maps from snake_case JSON keys. Every field except
 * videoInfo is read-only, and videoInfo is the one property without a JSON key, so code assigns it
 * after parsing.
 */
package com.white.light.valvora.player.data

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Implements Serializable so an item can travel in Intent or Bundle extras, which only works if
 * every value in track is itself serializable.
 */
data class RecommendFeedItem(
    @SerializedName("drama_id") val dramaId: String = "",
    @SerializedName("cover_url") val coverUrl:String = "",
    @SerializedName("title") val title:String = "",
    @SerializedName("category_list") val categoryList: List<String> = emptyList(),
    @SerializedName("attention") val attention:String = "",
    @SerializedName("tag") val tag: Int? = null,
    @SerializedName("track") val track: Map<String, Any>? = null,
    @SerializedName("is_followed") val isFollowed: Boolean = false,
    @SerializedName("play_info") val playInfo: PlayInfo? = null,
    var videoInfo: ChapterBasicInfo? = null,
    ): Serializable
