/*
 * Links one entry slot, by position, to its image and jump path.
 */
package com.white.light.valvora.service

import com.google.gson.annotations.SerializedName as JsonField

data class EntryConfig(
    @JsonField("position") val position: Int?,
    @JsonField("image") val image: ImageInfo?,
    @JsonField("jump_path") val jumpPath: String?
)
