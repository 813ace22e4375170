/*
 * Gson adapter that writes Scene variants with a sceneType discriminator and reads them back. It
 * falls back to field inspection when sceneType is absent.
 */
package paywall3

import app.payment.Scene
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

class SceneTypeAdapter : JsonSerializer<Scene>, JsonDeserializer<Scene> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): Scene {
        // JSON that is not an object makes asJsonObject throw.
        val o = json.asJsonObject
        val sceneType = o.get("sceneType")?.asString
        // An explicit sceneType wins. Otherwise paywallId together with version means Paywall, and
        // then activityId means Activity. For example, {"activityId":5} becomes an Activity, and
        // {} becomes a Paywall with zero IDs and null fields.
        return when {
            sceneType == "paywall" -> context.deserialize<Scene>(o, Scene.Paywall::class.java)!!
            sceneType == "activity" -> context.deserialize<Scene>(o, Scene.Activity::class.java)!!
            o.has("paywallId") && o.has("version") ->
                context.deserialize<Scene.Paywall>(o, Scene.Paywall::class.java)!!
            o.has("activityId") ->
                context.deserialize<Scene>(o, Scene.Activity::class.java)!!
            else -> Scene.Paywall(0L, 0L, null, null)
        }
    }

    override fun serialize(src: Scene, typeOfSrc: Type, context: JsonSerializationContext): JsonObject {
        // A Scene subclass other than these two is written as an empty object with no sceneType.
        val o = when (src) {
            is Scene.Paywall -> context.serialize(src, Scene.Paywall::class.java) as JsonObject
            is Scene.Activity -> context.serialize(src, Scene.Activity::class.java) as JsonObject
            else -> JsonObject()
        }
        // sceneType is added only when the serialized fields lack it, so an existing value is kept
        // as is.
        if (!o.has("sceneType")) {
            val type = when (src) {
                is Scene.Paywall -> "paywall"
                is Scene.Activity -> "activity"
                else -> null
            }
            if (type != null) {
                o.add("sceneType", JsonPrimitive(type))
            }
        }
        return o
    }
}
