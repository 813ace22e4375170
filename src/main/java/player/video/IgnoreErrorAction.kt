package player.video

/**
 * Swallows every throwable, so failures handled here leave no trace and reach no caller.
 */
class IgnoreErrorAction : Function1<Throwable, Unit> {
    override fun invoke(throwable: Throwable) {
        // Errors are ignored.
    }
}
