/*
 * A fun interface, so Kotlin lambdas such as PendantPresenter's done block convert to it.
 */
package app.pendant

/** Runs when a pendant (or the dialog in front of it) is done, so the next one can show. */
fun interface ActionCallback {
    fun invoke()
}
