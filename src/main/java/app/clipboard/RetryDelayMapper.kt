package app.clipboard

import java.util.concurrent.TimeUnit

import io.reactivex.rxjava3.core.Flowable
import io.reactivex.rxjava3.functions.Function
import io.reactivex.rxjava3.schedulers.Schedulers

import app.log.Logger3

object RetryDelayMapper : Function<Pair<Int, Throwable>, Flowable<Long>> {
    override fun apply(pair: Pair<Int, Throwable>): Flowable<Long> {
        val attempt = pair.first
        val throwable = pair.second
        // Attempts 1 to 5 each wait one second and then resubscribe. Five failures therefore cost
        // about five seconds before the sixth error ends it.
        if (attempt <= 5) {
            Logger3.d(
                "AttributionHelper",
                12,
                "doAttribution api retry after 1s, attempt=$attempt, error=${throwable.message}",
                false
            )
            return Flowable.timer(1, TimeUnit.SECONDS, Schedulers.computation())
        }
        // Rethrowing the sixth error ends the retries, and onErrorReturn upstream then takes over.
        return Flowable.error(throwable)
    }
}
