/*
 * Carries the image URLs and button text for an entry, as parsed by Gson. Scalable is private, so
 * outside code cannot read it.
 */
package com.white.light.valvora.service

import com.google.gson.annotations.SerializedName as JsonField

data class ImageInfo(
    @JsonField("image_url") val imageUrl: String?,
    @JsonField("image_type") val imageType: String?,
    @JsonField("title_image_url") val titleImageUrl: String?,
    @JsonField("button_image_url") val buttonImageUrl: String?,
    @JsonField("button_text") val buttonText: String?,
    @JsonField("scalable") private val scalable: Int?
)
