package app.clipboard

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.BiFunction
import io.reactivex.rxjava3.functions.Function

object ErrorRetryMapper : Function<Flowable<Throwable>, Flowable<*>> {
    override fun apply(errors: Flowable<Throwable>): Flowable<*> {
        // Number each error with its attempt (1..6) and let RetryDelayMapper decide
        return errors.zipWith(
            Flowable.range(1, 6),
            BiFunction { error: Throwable, attempt: Int -> Pair(attempt, error) }
        ).flatMap(RetryDelayMapper)
    }
}
