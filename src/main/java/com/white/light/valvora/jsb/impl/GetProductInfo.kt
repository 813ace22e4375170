/*
 * Returns the display price of one store product to a web page. handle requires non-empty
 * productId and thirdProductId in the JSON payload, asks PaywallRepository for the price of
 * thirdProductId, and answers through productCallbackHandler with a ProductInfo holding the
 * formatted price, or -4 when no price comes back.
 */
package com.white.light.valvora.jsb.impl

import paywall3.StoreProductPrice
import com.white.light.valvora.iap.paywall.PaywallRepository
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult
import org.json.JSONObject

class GetProductInfo : JSBridgeHandler {
    // 返回产品信息
    data class ProductInfo(
        // 商品展示价格
        val amount: String
    )

    override fun handle(data: String, callback: JSBridgeCallback) {
        try {
            if (data.isEmpty()) {
                callback.onError(JSCallbackResult(-3, "前端入参不能为空"))
                return
            }
            val json = JSONObject(data)
            // Missing IDs are reported with -4, unlike the -3 used for an empty payload.
            if (!json.has("productId") || !json.has("thirdProductId")) {
                callback.onError(JSCallbackResult(-4, "param is null"))
                return
            }

            val productId = json.getString("productId")
            val thirdProductId = json.getString("thirdProductId")
            if (productId.isNullOrEmpty() || thirdProductId.isNullOrEmpty()) {
                callback.onError(JSCallbackResult(-4, "param is null"))
                return
            }

            // Only productWeb decides the outcome: its formatted text becomes amount. An empty
            // price list or a null store price on the first entry both end in "price is null".
            val productCallbackHandler: (StoreProductPrice?, StoreProductPrice?, Int?) -> Unit =
                { productWeb, productApp, installType ->
                    productWeb?.let {
                        callback.onResult(
                            JSCallbackResult(
                                0, "success", ProductInfo(it.formatted)
                            )
                        )
                    } ?: run {
                        callback.onError(JSCallbackResult(-4, "price is null"))
                    }
                }
            // The result arrives through the handler, and whether that happens asynchronously
            // depends on the repository.
            // The repository prices lists of products; this product's store price is the one shown.
            PaywallRepository.fetchProductPrices(listOf(thirdProductId), emptyList()) { productCallbackHandler(it.firstOrNull()?.originalStorePrice, null, null) }

        } catch (e: Exception) {
            // Malformed payload JSON, or an exception thrown synchronously by the repository call,
            // is reported here as -4.
            callback.onError(JSCallbackResult(-4, e.message))
        }
    }
}
