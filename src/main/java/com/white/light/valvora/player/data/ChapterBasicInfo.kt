/*
 * Holds one chapter as mapped from JSON by Gson, plus two client-side fields that are not in the
 * JSON. Identity rests only on the chapter and drama ids, so list lookups match chapters
 * regardless of their lock state or other fields.
 */
package com.white.light.valvora.player.data

import com.google.gson.annotations.SerializedName as JsonField
import java.io.Serializable

class ChapterBasicInfo(
    @JsonField("chapter_id") val chapterId: String,
    @JsonField("drama_id") val dramaId: String,
    @JsonField("title") val title: String,
    @JsonField("sort_no") val sortNo: Int,
    @JsonField("cover_url") val coverUrl: String?,
    @JsonField("is_locked") var isLocked: Boolean,
    @JsonField("unlocked_reason") var unlockedReason: Int? = null,
    @JsonField("is_free") val isFree: Boolean,
    @JsonField("price") val price:Int,
    @JsonField("creation_status") val creationStatus: String?,
    @JsonField("video_url") var videoUrl: String?,
    @JsonField("resolution_list") var resolutionList: List<String>? = null,
    @JsonField("vip_entrance") val vipEntrance: Boolean = false,
): Serializable {

    var extraData: String? = null

    /** The episode's first-frame image, kept across a refresh of the list (not in the JSON). */
    var firstFrame: String? = null

    /**
     * Only isLocked changes; unlockedReason keeps whatever value it had.
     */
    fun unlock() {
        this.isLocked = false
    }

    /**
     * Two chapters with the same ids are equal even when title, price or lock state differ;
     * DramaBasicInfo's indexOf lookups depend on this.
     */
    override fun equals(other: Any?): Boolean {
        if (other is ChapterBasicInfo) {
            if (other.chapterId == this.chapterId && other.dramaId == this.dramaId) {
                return true
            }
        }
        return false
    }

    /**
     * Uses the same two ids as equals, so equal chapters hash alike.
     */
    override fun hashCode(): Int {
        var result = chapterId.hashCode()
        result = 31 * result + dramaId.hashCode()
        return result
    }

    /**
     * extraData and firstFrame are left out of the text.
     */
    override fun toString(): String = "ChapterBasicInfo(chapterId=$chapterId, dramaId=$dramaId, title=$title, sortNo=$sortNo, coverUrl=$coverUrl, isLocked=$isLocked, unlockedReason=$unlockedReason, isFree=$isFree, price=$price, creationStatus=$creationStatus, videoUrl=$videoUrl, resolutionList=$resolutionList, vipEntrance=$vipEntrance)"
}
