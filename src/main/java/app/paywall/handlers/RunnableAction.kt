/*
 * Each run() calls action again, so the same instance can be posted more than once.
 */
package app.paywall.handlers

/** Runs [action] where a Runnable is asked for (a Handler's post). */
class RunnableAction(private val action: () -> Unit) : Runnable {
    override fun run() = action()
}
