/*
 * Server reply describing one paywall: its id, version, checksum, server timestamp and product
 * lists.
 */
package com.white.light.valvora.iap.net

import com.google.gson.annotations.SerializedName as JsonField

/**
 * paywallId, version and checksum have the same names as fields of OrderCreateRequest.
 */
data class PaywallDetailResponse(
    @JsonField("paywall_id") val paywallId: Long,
    @JsonField("version") val version: Long,
    @JsonField("checksum") val checksum: String,
    @JsonField("server_ts") val serverTs: Long,
    @JsonField("paywall") val paywall: PaywallData
)
