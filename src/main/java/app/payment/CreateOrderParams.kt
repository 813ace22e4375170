/*
 * Gathers every input for creating an order into one immutable value, where only productId is
 * required and each other field may be null.
 */
package app.payment

import payment.ProductType2

import com.white.light.valvora.iap.net.ClientProductParamsDTO

/**
 * As a data class, instances with equal fields compare equal, and copy() builds variants that
 * change a few fields.
 */
data class CreateOrderParams(
    val productId: String,
    val thirdProductId: String?,
    val productType: ProductType2?,
    val paywallId: Long?,
    val version: Long?,
    val checksum: String?,
    val activityId: String?,
    val activityInstanceId: String?,
    val orderSource: OrderSource?,
    val orderFrom: OrderFrom?,
    val triggerDramaId: String?,
    val clientParams: ClientProductParamsDTO?,
    val sign: String?,
    val nonce: String?,
    val ts: String?,
)
