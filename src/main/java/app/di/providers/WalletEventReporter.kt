package app.di.providers

import app.report.ReportUtil

/** Analytics of the unlock panels: an unlock with auto-unlock switched on. */
object WalletEventReporter {
    fun reportUnlock(chapterId: String, coins: Int, isPartial: Boolean) {
        ReportUtil.report("unlock_chapter", mapOf("chapter_id" to chapterId, "coins" to coins, "auto_unlock" to isPartial))
    }
}
