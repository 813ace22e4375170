package com.white.light.valvora.player.data

import com.google.gson.annotations.SerializedName as b_2
import java.io.Serializable

/**
 * Every field except videoInfo is read from JSON by key. videoInfo is a var so it can be filled in
 * after parsing, and it stays null until then.
 */
data class RecommendFeedItem(
    @b_2("drama_id") val dramaId: String = "",
    @b_2("cover_url") val coverUrl:String = "",
    @b_2("title") val title:String = "",
    @b_2("category_list") val categoryList: List<String> = emptyList(),
    @b_2("attention") val attention:String = "",
    @b_2("tag") val tag: Int? = null,
    @b_2("track") val track: Map<String, Any>? = null,
    @b_2("is_followed") val isFollowed: Boolean = false,
    @b_2("play_info") val playInfo: PlayInfo? = null,
    var videoInfo: ChapterBasicInfo? = null,
    ): Serializable
