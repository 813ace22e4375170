package stats

import app.log.Logger3

/** Counts the unlock attempts the coins panel and the paywall start, and marks the wait for each (log lines). */
class UnlockStats private constructor() {
    private var count = 0

    fun track() {
        count++
        Logger3.d("UnlockStats", "unlock attempt $count")
    }

    companion object {
        val instance = UnlockStats()

        /** An unlock request after a purchase starts. */
        fun showLoading() = instance.track()

        fun prepare() = instance.track()

        /** The unlock request answered. */
        fun hideLoading() = Logger3.d("UnlockStats", "unlock answered")

        /** The unlock request succeeded. */
        fun onUnlockSuccess() = Logger3.d("UnlockStats", "unlock succeeded")
    }
}
