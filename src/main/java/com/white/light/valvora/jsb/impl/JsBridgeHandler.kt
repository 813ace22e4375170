/*
 * Shared helpers that convert a JSONObject into a Kotlin map and broadcast recharge results to H5
 * pages over EventBus.
 */
package com.white.light.valvora.jsb.impl

import eventbus.EventBus
import eventbus.EventType
import org.json.JSONException
import org.json.JSONObject

@Throws(JSONException::class)
fun jsonObjectToMap(json: JSONObject): Map<String, Any> {
    val map = mutableMapOf<String, Any>()
    json.keys().forEach { key ->
        val value = json[key]
        // Only nested objects are converted; arrays and all other values are stored unchanged.
        map[key] = if (value is JSONObject) jsonObjectToMap(value) else value
    }
    return map
}

/**
 * 通知 H5 支付结果
 */
fun postRechargeResult(respCode: String?, gatewayCode: String? = null) {
    EventBus.getInstance().publish(EventType.H5_PAGE_RECHARGE_RESULT, Pair(respCode, gatewayCode))
}
