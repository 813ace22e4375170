/*
 * Removes the unlock panel from its page, then clears the task's unlockView reference.
 */
package paywall2

/** The player page that holds the unlock panel left the window: the panel and its registration go. */
class RetryLoadTask(private val task: UnlockTask) : () -> Unit {
    override fun invoke() {
        task.removePayWallView()
        task.unlockView = null
    }
}
