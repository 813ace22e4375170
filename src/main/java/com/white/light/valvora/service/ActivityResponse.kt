/*
 * Wraps the banners array of an activity response as ActivityInfo objects.
 */
package com.white.light.valvora.service

import com.google.gson.annotations.SerializedName as JsonField

data class ActivityResponse(
    @JsonField("banners") val banners: List<ActivityInfo>
)
