/*
 * Gson model of one category, holding its name and the slices used to highlight matching text in
 * it.
 */
package com.white.light.valvora.search.entity.net

import android.text.SpannableString
import highlighting.highlight
import com.google.gson.annotations.SerializedName as JsonField

data class CategoryListEntity(
    @JsonField("name") val name: String? = "",
    @JsonField("highlight_name_fragment") val highlightTitleFragment: String? = "",
    @JsonField("highlight_name_slice") val highlightTitleSlice: List<String>? = emptyList()
) {
    @JvmField
    var highlightedName: SpannableString? = null

    /**
     * Leaves highlightedName untouched when the name is null or blank.
     */
    fun buildHighlight() {
        name
            ?.takeIf { it.isNotBlank() }
            ?.let { highlightedName = it.highlight(highlightTitleSlice) }
    }
}
