/*
 * Gson-mapped revenue report for one ad response. It names the placement and the ad unit, gives
 * the value in micros with its currency and precision, and carries signature, timestamp and nonce
 * fields.
 */
package com.white.light.valvora.ad.net

import com.google.gson.annotations.SerializedName as JsonField

data class AdReportRevenueRequest(
    @JsonField("ad_response_id") val adResponseId: String,
    @JsonField("placement_id") val placementId: String,
    @JsonField("ad_unit_id") val adUnitId: String,
    @JsonField("value_micros") val valueMicros: Long,
    @JsonField("currency_code") val currencyCode: String,
    @JsonField("precision") val precision: Int,
    @JsonField("signature") val signature: String,
    @JsonField("timestamp") val timestamp: Long,
    @JsonField("nonce") val nonce: String,
)
