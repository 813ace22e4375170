/*
 * Runs one of two jobs chosen by type. Type 0 hands a Context to a ContextWorker on a fresh
 * executor. Any other value reports an internal-error ErrorResult to the CreateCredentialModule's
 * callback. payload must match the type, or the cast throws ClassCastException.
 */
package app.fido

import android.content.Context
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import errortype.InternalErrorCode
import credentialerror.ErrorResult
import credentialcontroller.CreateCredentialModule

/**
 * 按类型执行的回调任务
 *
 * @param payload type 为 0 时是 Context，否则是 CreateCredentialModule
 * @param type 任务类型标识
 */
class CallbackTask(
    @JvmField val payload: Any?,
    @JvmField val type: Int
) : Runnable {

    override fun run() {
        when (type) {
            0 -> {
                // With core size 0 and a maximum of 1, work runs on at most one thread, queued in
                // an unbounded LinkedBlockingQueue. A keep-alive of 0 lets that thread end as soon
                // as it is idle.
                val executor = ThreadPoolExecutor(
                    0,
                    1,
                    0L,
                    TimeUnit.MILLISECONDS,
                    LinkedBlockingQueue()
                )
                executor.execute(ContextWorker(payload as Context))
            }
            else -> { // 创建公钥凭证失败
                val module = payload as CreateCredentialModule
                val errCode = InternalErrorCode()
                val errMsg = "Upon handling create public key credential response, fido module giving null bytes indicating internal error"
                val errorResult = ErrorResult(errCode, errMsg)
                module.callback.onResult(errorResult)
            }
        }
    }
}
