/*
 * Receives MMKV's callbacks for CRC failures and bad file lengths, and logs and reports each one.
 * It then tells MMKV to discard the affected data rather than attempt recovery.
 */
package kvstore

import app.log.Logger3 as AppLogger
import app.log.Logger3 as ExceptionReporter
import com.tencent.mmkv.MMKVHandler
import com.tencent.mmkv.MMKVRecoverStrategic

internal class MMKVErrorReporter : MMKVHandler {

    override fun onMMKVCRCCheckFail(mmapID: String): MMKVRecoverStrategic {
        reportError("CRC check fail", mmapID)
        return MMKVRecoverStrategic.OnErrorDiscard
    }

    override fun onMMKVFileLengthError(mmapID: String): MMKVRecoverStrategic {
        reportError("file length error", mmapID)
        return MMKVRecoverStrategic.OnErrorDiscard
    }

    fun reportError(error: String, mmapID: String) {
        val throwable = "MMKV $error, mmapID=$mmapID, strategy=OnErrorDiscard"
        AppLogger.logInfo("MMKV", throwable)
        // A failure while reporting is caught and logged, so the callbacks still return their
        // strategy to MMKV.
        try {
            ExceptionReporter.reportException(throwable, "mmkv", false)
        } catch (e: Throwable) {
            AppLogger.logError("MMKV", "report MMKV error failed", e)
        }
    }
}
