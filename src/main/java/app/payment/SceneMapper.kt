/*
 * Flattens a Scene into SceneOrderParams, copying only the fields that kind of scene has and
 * leaving the rest null.
 */
package app.payment

object SceneMapper {
    fun toOrderParams(scene: Scene): SceneOrderParams {
        // Scene is open rather than sealed, so the else branch handles a plain Scene or any other
        // subclass and yields all-null params.
        return when (scene) {
            is Scene.Paywall -> SceneOrderParams(
                paywallId = scene.paywallId,
                paywallVersion = scene.version,
                paywallChecksum = scene.checksum,
                activityId = scene.activity?.activityId,
                activityInstanceId = scene.activity?.activityInstanceId
            )
            is Scene.Activity -> SceneOrderParams(
                activityId = scene.activityId,
                activityInstanceId = scene.activityInstanceId
            )
            else -> SceneOrderParams()
        }
    }
}
