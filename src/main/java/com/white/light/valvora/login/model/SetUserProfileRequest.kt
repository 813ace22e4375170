/*
 * Request body carrying only the auto-unlock flag, serialized as auto_unlock_status.
 */
package com.white.light.valvora.login.model

import com.google.gson.annotations.SerializedName as JsonField

data class SetUserProfileRequest(
    @JsonField("auto_unlock_status") val autoUnlockStatus: Boolean
)
