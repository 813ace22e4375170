/*
 * Application identity that round-trips through JSON: toJson writes name, version and build, and
 * adds channel only when it is non-null; fromJson reads them back.
 */
package com.aliyun.emas.apm.report

import org.json.JSONException
import org.json.JSONObject

data class AppInfo(val name: String, val version: String, val build: Int, val channel: String?) {
    @Throws(JSONException::class)
    fun toJson(): JSONObject {
        val json = JSONObject()
        json.put("name", name)
        json.put("version", version)
        json.put("build", build)
        if (channel != null) {
            json.put("channel", channel)
        }
        return json
    }

    companion object {
        @Throws(JSONException::class)
        fun fromJson(json: JSONObject): AppInfo {
            // getString and getInt throw JSONException when a required key is missing, while
            // channel is read leniently with optString.
            val name = json.getString("name")
            val version = json.getString("version")
            val build = json.getInt("build")
            val channel = json.optString("channel")
            return AppInfo(name, version, build, channel)
        }
    }
}
