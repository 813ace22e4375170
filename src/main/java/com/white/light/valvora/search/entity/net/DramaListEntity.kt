/*
 * Gson model of one page of dramas, with the paging cursor and a has-more flag.
 */
package com.white.light.valvora.search.entity.net

import com.google.gson.annotations.SerializedName as JsonField

data class DramaListEntity(
    @JsonField("drama_list") val dramaList: List<DramaEntity>?,
    @JsonField("cursor") val cursor: String?,
    @JsonField("has_next") val hasNext: Boolean?
)
