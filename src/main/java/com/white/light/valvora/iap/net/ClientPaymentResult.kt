package com.white.light.valvora.iap.net

import com.google.gson.annotations.SerializedName as JsonField

/** 客户端支付结果 */
data class ClientPaymentResult(
    @JsonField("status") val status: String,
    @JsonField("error_code") val errorCode: Int? = null,
    @JsonField("error_type") val errorType: String? = null,
    @JsonField("transaction_id") val transactionId: String? = null,
    @JsonField("original_transaction_id") val originalTransactionId: String? = null,
    @JsonField("store_order_id") val storeOrderId: String? = null,
    @JsonField("store") val store: String
)
