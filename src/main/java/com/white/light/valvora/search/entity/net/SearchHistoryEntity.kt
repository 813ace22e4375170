package com.white.light.valvora.search.entity.net

import serialization.JsonField

/**
 * Title may be null when absent from the response.
 */
data class SearchHistoryEntity(
    @JsonField("title") val title: String?
)
