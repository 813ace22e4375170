/*
 * Consumer of the watch-time report's answer; it only logs the flag, which may be null.
 */
package repository

import app.log.Logger3

/**
 * Result of a watch-time report: the backend answers whether it counted the seconds.
 */
class RecordPlayTimeSuccessAction : Function1<Boolean?, Unit> {
    override fun invoke(counted: Boolean?) {
        Logger3.d("record_play_time", "counted: $counted")
    }
}
