package stats

import app.log.Logger3

/** Counts the unlock attempts the coins panel starts (its log line). */
class UnlockStats private constructor() {
    private var count = 0

    fun track() {
        count++
        Logger3.d("UnlockStats", "unlock attempt $count")
    }

    companion object {
        val instance = UnlockStats()

        /** The unlock request succeeded. */
        fun onUnlockSuccess() = Logger3.d("UnlockStats", "unlock succeeded")
    }
}
