/*
 * Answers a web page's request for store prices: it parses the JSON payload into product
 * parameters, asks PaywallRepository for prices keyed by third-party product id, then replies with
 * one entry per requested product. Errors go back through the same callback, with code -3 for
 * empty input and -4 when no usable items remain or any exception is thrown.
 */
package com.white.light.valvora.jsb.impl

import com.white.light.valvora.iap.paywall.PaywallRepository
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult
import org.json.JSONArray
import org.json.JSONObject

class GetProductsInfo : JSBridgeHandler {

    /**
     * One requested product; only items with a non-empty productId and thirdProductId become
     * instances.
     */
    data class ProductParam(
        val discountId: String? = null,
        val productId: String,
        val thirdProductId: String
    )

    data class ProductInfoItem(
        val productId: String,
        val amount: String,
        val discountAmount: String
    )

    data class ProductInfoList(
        val list: List<ProductInfoItem>
    )

    override fun handle(data: String, callback: JSBridgeCallback) {
        try {
            // Only a zero-length string is rejected here; whitespace-only input falls through to
            // the JSON parser, which throws and ends up in the catch below.
            if (data.isEmpty()) {
                callback.onError(JSCallbackResult(-3,  "前端入参不能为空"))
                return
            }
            val trimmed = data.trim()
            // Three payload shapes are accepted: a bare array of items, an object with a "list"
            // array, or a single item object. Invalid entries are dropped rather than failing the
            // whole request.
            val paramList: List<ProductParam> = if (trimmed.startsWith("[")) {
                val array = JSONArray(data)
                (0 until array.length()).mapNotNull { i ->
                    val obj = array.optJSONObject(i)
                    if (obj != null) {
                        val productId = obj.optString("productId")
                        // optString yields an empty string when the key is absent, so discountId
                        // is never null here.
                        val discountId = obj.optString("discountId")
                        val thirdProductId = obj.optString("thirdProductId")
                        if (productId.isNotEmpty() && thirdProductId.isNotEmpty()) {
                            ProductParam(discountId, productId, thirdProductId)
                        } else null
                    } else null
                }
            } else {
                val obj = JSONObject(data)
                if (obj.has("list")) {
                    // A "list" key whose value is not an array is treated as empty, which leads to
                    // the -4 reply below.
                    val list = obj.optJSONArray("list") ?: JSONArray()
                    (0 until list.length()).mapNotNull { i ->
                        val item = list.optJSONObject(i)
                        if (item != null) {
                            val productId = item.optString("productId")
                            val discountId = item.optString("discountId")
                            val thirdProductId = item.optString("thirdProductId")
                            if (productId.isNotEmpty() && thirdProductId.isNotEmpty()) {
                                ProductParam(discountId, productId, thirdProductId)
                            } else null
                        } else null
                    }
                } else {
                    val item = JSONObject(data)
                    val productId = item.optString("productId")
                    val discountId = item.optString("discountId")
                    val thirdProductId = item.optString("thirdProductId")
                    if (productId.isNotEmpty() && thirdProductId.isNotEmpty()) {
                        listOf(ProductParam(discountId, productId, thirdProductId))
                    } else emptyList()
                }
            }
            
            if (paramList.isEmpty()) {
                callback.onError(JSCallbackResult(-4, "param is null"))
                return
            }
            val thirdProductIds = paramList.map { it.thirdProductId }
            // Both lists keep the order of paramList, so each discount id lines up with its
            // third-party id by index.
            val discountIds = paramList.map { it.discountId }
            PaywallRepository.fetchProductPrices(thirdProductIds, discountIds) { results ->
                val resultsMap = results.associateBy { it.thirdProductId }
                // Output follows request order. A product with no matching result gets empty
                // prices: for example, productId "a" whose thirdProductId "x" is absent from the
                // results yields ("a", "", "").
                val list = paramList.map { param ->
                    val r = resultsMap[param.thirdProductId]
                    ProductInfoItem(
                        productId = param.productId,
                        amount = r?.originalStorePrice?.formatted ?: "",
                        discountAmount = r?.offersStorePrice?.formatted ?: ""
                    )
                }
                callback.onResult(JSCallbackResult(0, "success", ProductInfoList(list)))
            }
        } catch (e: Exception) {
            callback.onError(JSCallbackResult(-4, e.message))
        }
    }
}
