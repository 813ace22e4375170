/*
 * Pairs a playback URL with its chapter id, both nullable and defaulting to null. Equality and
 * hashing use both fields, so two instances whose fields are both null compare equal and share a
 * hash.
 */
package com.white.light.valvora.player.data

import com.google.gson.annotations.SerializedName as JsonField
import java.io.Serializable

class PlayInfo(
    @JsonField("url") val videoUrl:String? = null,
    @JsonField("chapter_id") val chapterId:String? = null
): Serializable {

    override fun toString(): String = "PlayInfo(videoUrl=$videoUrl, chapterId=$chapterId)"

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlayInfo) return false

        if (videoUrl != other.videoUrl) return false
        if (chapterId != other.chapterId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = videoUrl?.hashCode() ?: 0
        result = 31 * result + (chapterId?.hashCode() ?: 0)
        return result
    }
}
