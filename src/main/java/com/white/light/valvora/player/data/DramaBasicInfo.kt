/*
 * Holds a drama's details as mapped by Gson, with an optional chapter list that the lock helpers
 * scan by position. indexOfFirstLocked returns the index of the first locked chapter, -1 when none
 * is locked and -2 when the list is absent. The other helpers compare a chapter's indexOf position
 * with that index. For lock flags [false, false, true, true], the index is 2, so the chapter at 1
 * is the last unlocked and the one at 2 the first locked. The helpers follow list order, so
 * calling sortChapters first makes positions follow sortNo.
 */
package com.white.light.valvora.player.data

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName as JsonField
import java.io.Serializable

/**
 * 短剧基础信息
 * */
class DramaBasicInfo(
    @JsonField("drama_id") val dramaId: String?,
    @JsonField("title") val title: String,
    @JsonField("description") val description: String?,
    @JsonField("total_chapter") val totalChapter: Int,
    @JsonField("tag_names") val tagNames: List<String>?,
    @JsonField("category_names") val categoryNames: List<String>?,
    @JsonField("cover_url") val coverUrl: String?,
    @JsonField("price_strategy") val priceStrategy: List<JsonElement>? = null,
    @JsonField("created_at") val createdAt: Long,
    @JsonField("updated_at") val updatedAt: Long,
    @JsonField("follow_count") var followCount: Long,
    @JsonField("is_followed") var isFollowed: Boolean,
    @JsonField("chapters") val chapters: MutableList<ChapterBasicInfo>?,
    @JsonField("latest_chapter") val latestChapter: ChapterBasicInfo?,
    @JsonField("creation_status") val creationStatus: String?,
    var inPipMode:Boolean? = false
): Serializable {

    /** The chapter this viewer watched last, when the detail carries one; the player starts there. */
    @JsonField("history_chapter") var historyChapter: ChapterBasicInfo? = null

    /**
     * historyChapter is not included in the text.
     */
    override fun toString(): String =
        "DramaBasicInfo(dramaId=$dramaId, title=$title, description=$description, totalChapter=$totalChapter, tagNames=$tagNames, categoryNames=$categoryNames, coverUrl=$coverUrl, priceStrategy=$priceStrategy, createdAt=$createdAt, updatedAt=$updatedAt, followCount=$followCount, isFollowed=$isFollowed, chapters=$chapters, latestChapter=$latestChapter, creationStatus=$creationStatus, inPipMode=$inPipMode)"

    /**
     * 判断一个章节是否为 '已解锁剧集' 中，最后一个解锁的
     * @param chapter 当前剧集
     * @return true - 当前剧集是最后一个解锁剧集 ，false - 当前剧集不是最后一个解锁剧集
     * */
    fun isLastUnlocked(chapter: ChapterBasicInfo?): Boolean = ((indexOfFirstLocked() != -1) && chapters?.indexOf(chapter) == (indexOfFirstLocked() - 1))

    /**
     * 判断一个章节是否为第一个未解锁的剧集
     * @param chapter 当前剧集
     * @return true - 当前剧集是第一个未解锁的剧集 ，false - 当前剧集是其他剧集
     * */
    fun isFirstLocked(chapter: ChapterBasicInfo?): Boolean = chapters?.indexOf(chapter) == indexOfFirstLocked()

    /**
     * 第一个未解锁集数的索引
     * -1 - 已全部解锁
     * -2 - 章节集数未加载
     * */
    fun indexOfFirstLocked(): Int = chapters?.indexOfFirst { it.isLocked } ?: -2

    /** 对所有剧集进行排序 */
    fun sortChapters() {
        // The sort is stable, so chapters with equal sortNo keep their relative order; nothing
        // happens when chapters is null.
        chapters?.sortWith(Comparator.comparingInt<ChapterBasicInfo> { it.sortNo })
    }

    /**
     * Every constructor property is compared, including the mutable followCount, isFollowed and
     * inPipMode; historyChapter is not compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DramaBasicInfo) return false

        if (dramaId != other.dramaId) return false
        if (title != other.title) return false
        if (description != other.description) return false
        if (totalChapter != other.totalChapter) return false
        if (tagNames != other.tagNames) return false
        if (categoryNames != other.categoryNames) return false
        if (coverUrl != other.coverUrl) return false
        if (priceStrategy != other.priceStrategy) return false
        if (createdAt != other.createdAt) return false
        if (updatedAt != other.updatedAt) return false
        if (followCount != other.followCount) return false
        if (isFollowed != other.isFollowed) return false
        // List equality uses ChapterBasicInfo's id-only equals, so lists whose chapters differ
        // only in lock state, title or URL still match.
        if (chapters != other.chapters) return false
        if (latestChapter != other.latestChapter) return false
        if (creationStatus != other.creationStatus) return false
        if (inPipMode != other.inPipMode) return false
        return true
    }

    /**
     * Built field by field from the same properties that equals compares, with null contributing
     * 0.
     */
    override fun hashCode(): Int {
        var result = dramaId?.hashCode() ?: 0
        result = 31 * result + title.hashCode()
        result = 31 * result + (description?.hashCode() ?: 0)
        result = 31 * result + totalChapter
        result = 31 * result + (tagNames?.hashCode() ?: 0)
        result = 31 * result + (categoryNames?.hashCode() ?: 0)
        result = 31 * result + (coverUrl?.hashCode() ?: 0)
        result = 31 * result + (priceStrategy?.hashCode() ?: 0)
        // Long.hashCode folds the high and low 32 bits together.
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + updatedAt.hashCode()
        result = 31 * result + followCount.hashCode()
        result = 31 * result + isFollowed.hashCode()
        result = 31 * result + (chapters?.hashCode() ?: 0)
        result = 31 * result + (latestChapter?.hashCode() ?: 0)
        result = 31 * result + (creationStatus?.hashCode() ?: 0)
        // Because mutable fields such as followCount, isFollowed and inPipMode feed the hash,
        // changing them alters the hash of an instance already stored in a hash-based collection.
        result = 31 * result + (inPipMode?.hashCode() ?: 0)
        return result
    }
}
