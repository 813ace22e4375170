/*
 * SDK name and version, convertible to and from a JSON object in which both keys are required.
 */
package com.aliyun.emas.apm.report

import org.json.JSONException
import org.json.JSONObject

data class Sdk(val version: String, val name: String) {
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("name", name)
        json.put("version", version)
        return json
    }

    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): Sdk {
            val name = json.getString("name")
            val version = json.getString("version")
            // The constructor takes version first, so the arguments are passed in that order
            // rather than the order they were read.
            return Sdk(version, name)
        }
    }
}
