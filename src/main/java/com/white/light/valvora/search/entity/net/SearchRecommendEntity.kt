/*
 * Holds one search recommendation parsed by Gson from JSON; every field is private and nullable,
 * so missing keys become null.
 */
package com.white.light.valvora.search.entity.net

import com.google.gson.annotations.SerializedName as JsonField

data class SearchRecommendEntity(
    @JsonField("title") private val title: String?,
    @JsonField("avatar") private val avatar: String?,
    @JsonField("subTitle") private val subTitle: String?,
    @JsonField("tvTip") private val tvTip: String?
)
