/*
 * Matches every startup handler except the given one, compared by identity rather than equals.
 */
package app.launch

class NotSameAsPredicate(private val target: StartupHandlers.Handler) : (StartupHandlers.Handler) -> Boolean {

    override fun invoke(handler: StartupHandlers.Handler): Boolean {
        return handler !== target
    }
}
