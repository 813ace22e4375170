/*
 * Holds the Gson-mapped JSON result of a consume operation: whether it succeeded, the total price
 * split into coins and vouchers spent, and the balances left afterwards. Every field is nullable
 * and defaults to false or 0.
 */
package com.white.light.valvora.unlock.impl.unlock.entity

import com.google.gson.annotations.SerializedName as JsonField

data class UnlockEntity(
    @JsonField("consume_result")
    val consumeResult: Boolean? = false,

    /**
     * 总消耗金额
     */
    @JsonField("total_price")
    val totalPrice: Int? = 0,

    /**
     * 消耗金币
     */
    @JsonField("coins")
    val coins: Int? = 0,

    /**
     * 消耗优惠券
     */
    @JsonField("vouchers")
    val vouchers: Int? = 0,

    /**
     * 剩余金币
     */
    @JsonField("coins_after")
    val coinsAfter: Int? = 0,

    /**
     * 剩余优惠券
     */
    @JsonField("vouchers_after")
    val vouchersAfter: Int? = 0
)
