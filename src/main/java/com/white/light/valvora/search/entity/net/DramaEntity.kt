/*
 * Gson model of one drama in search results. buildHighlights and joinCategoryNames fill the
 * derived display fields, which keep their defaults until those methods are called.
 */
package com.white.light.valvora.search.entity.net

import android.text.SpannableString
import android.text.SpannableStringBuilder
import highlighting.highlight
import com.google.gson.annotations.SerializedName as JsonField

data class DramaEntity(
    @JsonField("drama_id") val dramaId: String?,
    @JsonField("cover_url") val coverUrl: String?,
    @JsonField("title") val title: String?,
    @JsonField("category_list") val categoryList: List<CategoryListEntity>?,
    @JsonField("description") val description: String?,
    @JsonField("attention") val attention: String?,
    @JsonField("highlight_title_slice") val highlightTitleSlice: List<String>?,
    @JsonField("highlight_title_fragment") val highlightTitleFragment: String?
) {
    @JvmField
    var highlightedTitle: SpannableString? = null

    @JvmField
    var highlightedCategories: SpannableString? = null

    @JvmField
    var categoryNames: String = ""

    /**
     * The title highlight is set only for a non-blank title; otherwise the previous value stays.
     */
    fun buildHighlights() {
        title
            ?.takeIf { it.isNotBlank() }
            ?.let { highlightedTitle = it.highlight(highlightTitleSlice) }

        // Also builds each category's highlight. Categories with a null or blank name add nothing.
        val categoryHighlights = buildList<SpannableString> {
            categoryList?.forEach { category ->
                category.buildHighlight()
                category.highlightedName?.let { add(it) }
            }
        }

        // The 、 separator goes only between items, so categories A and B give "A、B", and no
        // categories give an empty span.
        highlightedCategories = SpannableStringBuilder().apply {
            categoryHighlights.forEachIndexed { index, categoryName ->
                append(categoryName)
                if (index < categoryHighlights.size - 1) {
                    append("、")
                }
            }
        }.let(::SpannableString)
    }

    /**
     * Plain-text counterpart of highlightedCategories that skips blank names. A null categoryList
     * yields an empty string.
     */
    fun joinCategoryNames() {
        categoryNames = categoryList
            ?.filter { !it.name.isNullOrBlank() }
            ?.joinToString("、") { it.name.orEmpty() } ?: ""
    }
}
