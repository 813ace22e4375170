/*
 * Gson request body that sends afId under the JSON key afid.
 */
package com.white.light.valvora.attribution.net

import com.google.gson.annotations.SerializedName as JsonField

data class BindAfIdRequest(
    @field:JsonField("afid")
    val afId: String?
)
