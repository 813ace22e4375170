package com.white.light.valvora.search.entity.net

import serialization.JsonField

/**
 * Null when the key is absent, separate from an empty list.
 */
data class SearchAssociateListEntity(
    @JsonField("suggestions") val suggestions: List<SearchAssociateEntity>?
)
