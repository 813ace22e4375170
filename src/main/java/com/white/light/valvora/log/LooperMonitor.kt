/*
 * Times each main-looper message by reading the log lines the Looper prints around every dispatch.
 * Its timing fields are shared with the periodic checker started by LooperMonitorInitTask, which
 * reads them from another thread.
 */
package com.white.light.valvora.log

import android.os.SystemClock
import android.util.Printer
import app.log.Logger2
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture

class LooperMonitor : Printer {
    companion object {
        @Volatile
        @JvmField
        var instance: LooperMonitor? = null

        fun getInstance(): LooperMonitor {
            return instance ?: synchronized(this) {
                instance ?: LooperMonitor().also { instance = it }
            }
        }
    }
    @JvmField var dispatchStartTime: Long = 0
    @JvmField var started = false
    @Volatile @JvmField var dispatching = false
    @Volatile @JvmField var messageCount = 0L
    @Volatile @JvmField var lastMessage: String? = null
    @JvmField var executor: ScheduledExecutorService? = null
    @JvmField var monitorTask: ScheduledFuture<*>? = null

    /**
     * A ">>>>> Dispatching to" line records the start time and message; the matching "<<<<<
     * Finished to" line clears dispatching and warns when the message took over 50 ms, for example
     * at 80 ms.
     */
    override fun println(msg: String?) {
        if (msg == null) return
        if (msg.startsWith(">>>>> Dispatching to")) {
            dispatchStartTime = SystemClock.elapsedRealtime()
            dispatching = true
            messageCount++
            lastMessage = msg
        } else if (msg.startsWith("<<<<< Finished to")) {
            val cost = SystemClock.elapsedRealtime() - dispatchStartTime
            dispatching = false
            if (cost > 50) {
                Logger2.w("LooperMonitor", "[Slow] Duration: ${cost}ms. $msg")
            }
        }
    }


}
