/*
 * Models the login request body, whose fields Gson writes under the snake_case names in each
 * annotation.
 */
package com.white.light.valvora.login.model

import com.google.gson.annotations.SerializedName as JsonField

/**
 * Every field defaults to null, so callers set only what one login method needs; a default Gson
 * instance leaves null fields out of the output.
 */
data class LoginRequest(
    @JsonField("access_token") val accessToken: String? = null,
    @JsonField("refresh_token") val refreshToken: String? = null,
    @JsonField("firebase_id_token") val firebaseIdToken: String? = null,
    @JsonField("device_id") val deviceId: String? = null,
    @JsonField("app_id") val appId: String? = null,
    @JsonField("email") val email: String? = null,
    @JsonField("code") val code: String? = null,

    @JsonField("code_verifier") val codeVerifier: String? = null
)
