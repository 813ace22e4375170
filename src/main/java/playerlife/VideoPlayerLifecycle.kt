/*
 * Two hooks with no arguments and no result, so an implementer gets only the moment of resume or
 * destruction and must read any page state itself.
 */
package playerlife

/**
 * Told when the player page resumes and is destroyed (e.g. by a floating small-window player that
 * must give way to the full page); fetched from the service registry, where a part may register it.
 */
interface VideoPlayerLifecycle {
    fun onActivityResume()
    fun onActivityDestroy()
}
