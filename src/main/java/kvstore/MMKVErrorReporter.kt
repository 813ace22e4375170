package kvstore

import app.log.AppLogger
import app.log.ExceptionReporter

internal class MMKVErrorReporter {

    fun reportError(error: String, mmapID: String) {
        // The message names the OnErrorDiscard strategy, matching the discard behaviour it
        // reports.
        val throwable = "MMKV $error, mmapID=$mmapID, strategy=OnErrorDiscard"
        AppLogger.logInfo("MMKV", throwable)
        // Reporting failures are only logged so an error report can never throw back into MMKV.
        try {
            ExceptionReporter.reportException(throwable, "mmkv", false)
        } catch (e: Throwable) {
            AppLogger.logError("MMKV", "report MMKV error failed", e)
        }
    }
}
