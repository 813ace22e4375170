/*
 * Models the login response that Gson fills from the snake_case JSON keys named in each
 * annotation, with every field nullable so a missing value arrives as null.
 */
package com.white.light.valvora.login.model

import com.google.gson.annotations.SerializedName as JsonField

/**
 * The two trailing defaults let Kotlin callers build an instance from the user id and tokens
 * alone.
 */
data class LoginData(
    @JsonField("user_id") val userId: String?,
    @JsonField("access_token") val accessToken: String?,
    @JsonField("refresh_token") val refreshToken: String?,
    @JsonField("is_guest_upgrade") val isGuestUpgrade: Boolean? = null,
    @JsonField("login_source") val loginSource: Int? = null
) {
    // Only the first three fields are part of the string form
    override fun toString(): String =
        "LoginData(userId=$userId, accessToken=$accessToken, refreshToken=$refreshToken)"
}
