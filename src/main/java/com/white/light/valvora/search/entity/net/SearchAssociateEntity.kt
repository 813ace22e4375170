/*
 * Gson model of one search suggestion. buildHighlight must run before highlightedTitle is read, or
 * that field stays null.
 */
package com.white.light.valvora.search.entity.net

import android.text.SpannableString
import highlighting.highlight
import com.google.gson.annotations.SerializedName as JsonField

data class SearchAssociateEntity(
    @JsonField("title") val title: String? = "",
    @JsonField("highlight_title_fragment") val highlightTitleFragment: String? = "",
    @JsonField("highlight_title_slice") val highlightTitleSlice: List<String>? = emptyList()
) {
    @JvmField
    var highlightedTitle: SpannableString? = null

    /**
     * Skips null or blank titles, which leaves highlightedTitle unchanged. Otherwise the title is
     * highlighted with the slice list.
     */
    fun buildHighlight() {
        title
            ?.takeIf { it.isNotBlank() }
            ?.let { highlightedTitle = it.highlight(highlightTitleSlice) }
    }

}
