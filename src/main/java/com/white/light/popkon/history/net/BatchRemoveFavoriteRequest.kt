package com.white.light.popkon.history.net

import serialization.JsonField

/**
 * Serialized under "drama_ids". The list may be null.
 */
data class BatchRemoveFavoriteRequest(@field:JsonField("drama_ids") val dramaIds: List<Long>?)
