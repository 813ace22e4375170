/*
 * Gson model of one search history entry, holding only its title.
 */
package com.white.light.valvora.search.entity.net

import com.google.gson.annotations.SerializedName as JsonField

data class SearchHistoryEntity(
    @JsonField("title") val title: String?
)
