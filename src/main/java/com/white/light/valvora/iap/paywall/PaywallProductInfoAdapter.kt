/*
 * Lets Gson write and read the PaywallProductInfo hierarchy through one adapter. Writing hands the
 * value back to Gson under its runtime class. Reading matches the productType string to a
 * ProductType2 constant by exact name. It then decodes the same object as Subscription for SUBS,
 * or as Coin for INAPP.
 */
package com.white.light.valvora.iap.paywall

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer

import payment.ProductType2

import java.lang.reflect.Type

class PaywallProductInfoAdapter : JsonSerializer<PaywallProductInfo>, JsonDeserializer<PaywallProductInfo> {
    override fun serialize(src: PaywallProductInfo, typeOfSrc: Type, context: JsonSerializationContext): JsonObject {
        // Passing src::class.java instead of typeOfSrc makes Gson write the concrete subclass's
        // fields. The cast assumes the result is a JSON object.
        return context.serialize(src, src::class.java) as JsonObject
    }

    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): PaywallProductInfo {
        // asJsonObject throws if the input is not a JSON object, so an array or a primitive fails
        // before productType is read.
        val jsonObject = json.asJsonObject
        val lazyGet = { name: String ->
            jsonObject.get(name)
        }

        // An unknown or unreadable product type falls back to a coin product.
        val productType = runCatching {
            // A missing key gives null. A JSON null, an object value, or a name that valueOf does
            // not match throws, for example "subs" in lower case. runCatching turns each of these
            // cases into null.
            val lazyGetResult = lazyGet("productType")
            val jp: JsonElement? = lazyGetResult
            jp?.asString?.let { ProductType2.valueOf(it) }
        }.getOrNull()

        return when (productType) {
            ProductType2.SUBS -> {
                context.deserialize<PaywallProductInfo.Subscription>(jsonObject, PaywallProductInfo.Subscription::class.java)!!
            }
            ProductType2.INAPP -> {
                context.deserialize<PaywallProductInfo.Coin>(jsonObject, PaywallProductInfo.Coin::class.java)!!
            }
            else -> {
                context.deserialize<PaywallProductInfo.Coin>(jsonObject, PaywallProductInfo.Coin::class.java)!!
            }
        }
    }

}
