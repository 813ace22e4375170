/*
 * Holds ad attribution fields that Gson maps from snake_case JSON keys, and turns the series and
 * video ids into a player deep link.
 */
package com.white.light.valvora.attribution

import android.net.Uri
import com.google.gson.annotations.SerializedName as JsonField

data class AttributionAdData(
        @JsonField("promotion_id") val adLinkId: String?,
        @JsonField("distributor_id") val adDistributorId: String?,
        @JsonField("drama_id") val adSeriesId: String?,
        @JsonField("chapter_id") val adVideoId: String?,
        @JsonField("attr_type") val dataSource: String?,
        @JsonField("media_channel") val mediaChannel: Int? = null,
        @JsonField("track_id") val trackId: String? = "",
        @JsonField("is_natural") val isNatural: Boolean = false,
)
{
    // Player deep link for the attributed series, or null when no series id is present
    fun buildPlayerUri(firstLaunch: Boolean): String? {
        if (adSeriesId.isNullOrEmpty()) return null
        val uri = Uri.parse("valvora://player").buildUpon()
            .appendQueryParameter("drama_id", adSeriesId)
            .appendQueryParameter("chapter_id", adVideoId)
        if (firstLaunch) {
            uri.appendQueryParameter("module_name", "first_launch")
        }

        return uri.build().toString()
    }
}
