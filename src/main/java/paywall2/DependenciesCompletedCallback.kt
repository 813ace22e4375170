/*
 * Nothing happens when the task has no engine; otherwise the engine's runNext is called.
 */
package paywall2

/** Runs the unlock node's dependents (the paywall) again from the first, once they are ready again. */
class DependenciesCompletedCallback(private val task: UnlockTask) : () -> Unit {
    override fun invoke() {
        task.engine?.runNext()
    }
}
