/*
 * Holds the scene fields an order needs, and every field defaults to null.
 */
package app.payment

data class SceneOrderParams(
    val paywallId: Long? = null,
    val paywallVersion: Long? = null,
    val paywallChecksum: String? = null,
    val activityId: String? = null,
    val activityInstanceId: String? = null
)
