/*
 * Describes where a purchase started: a paywall, optionally tied to an activity, or an activity
 * alone, all Java-serializable.
 */
package app.payment

import java.io.Serializable

open class Scene : Serializable {
    data class Paywall(
        val paywallId: Long,
        val version: Long?,
        val checksum: String?,
        val activity: Activity?
    ) : Scene()
    data class Activity(
        val activityId: String,
        val activityInstanceId: String?
    ) : Scene()
}
