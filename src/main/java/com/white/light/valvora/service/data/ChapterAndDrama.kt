/*
 * Kotlin models for a Gson-mapped JSON object that pairs a drama with one of its chapters, using
 * SerializedName under the alias JsonField for the snake_case keys. DramaBasicInfo can also carry
 * its own list of ChapterBasicInfo. Only isSelected is a var, so a screen can toggle selection in
 * place while the parsed fields stay read-only.
 */
package com.white.light.valvora.service.data

import com.google.gson.annotations.SerializedName as JsonField

import com.google.gson.JsonObject

data class ChapterAndDrama(
    @JsonField("drama") val drama: DramaBasicInfo,
    @JsonField("chapter") val chapter: ChapterBasicInfo,
    @JsonField("isSelected") var isSelected: Boolean = false
) {
    /**
     * priceStrategy defaults to null and is kept as raw JsonObject entries, so any consumer must
     * read their keys itself.
     */
    data class DramaBasicInfo(
        @JsonField("drama_id") val dramaId: String?,
        @JsonField("title") val title: String,
        @JsonField("description") val description: String?,
        @JsonField("total_chapter") val totalChapter: Int,
        @JsonField("tag_names") val tagNames: List<String>?,
        @JsonField("category_names") val categoryNames: List<String>?,
        @JsonField("cover_url") val coverUrl: String?,
        @JsonField("price_strategy") val priceStrategy: List<JsonObject>? = null,
        @JsonField("created_at") val createdAt: Long,
        @JsonField("updated_at") val updatedAt: Long,
        @JsonField("follow_count") val followCount: Long,
        @JsonField("is_followed") val isFollowed: Boolean,
        @JsonField("creation_status") val creationStatus: String?,
        @JsonField("sub_title") val subTitle: String,
        @JsonField("chapters") val chapters: List<ChapterBasicInfo>?,
    )

    /**
     * dramaId is declared non-null here, while DramaBasicInfo declares its own dramaId as
     * nullable.
     */
    data class ChapterBasicInfo(
        @JsonField("chapter_id") val chapterId: String,
        @JsonField("drama_id") val dramaId: String,
        @JsonField("title") val title: String,
        @JsonField("sort_no") val sortNo: Int,
        @JsonField("cover_url") val coverUrl: String?,
        @JsonField("is_locked") val isLocked: Boolean,
        @JsonField("price") val price: Int,
    )
}
