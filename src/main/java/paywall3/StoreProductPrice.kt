package paywall3

import java.io.Serializable

// 携带原始价格的商品价格模型

data class StoreProductPrice(
    val formatted: String,
    val amountMicros: Long,
    val currencyCode: String?,
    val currencySymbol: String?,
) : Serializable
