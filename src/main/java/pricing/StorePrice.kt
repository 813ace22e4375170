package pricing

import java.io.Serializable

/** A product's price as the store gives it: display text, amount in micros, ISO currency. */
data class StorePrice(
    val formatted: String,
    val amountMicros: Long,
    val currencyCode: String,
) : Serializable
