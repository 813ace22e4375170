/*
 * Gson wrapper holding the list of search suggestions.
 */
package com.white.light.valvora.search.entity.net

import com.google.gson.annotations.SerializedName as JsonField

data class SearchAssociateListEntity(
    @JsonField("suggestions") val suggestions: List<SearchAssociateEntity>?
)
