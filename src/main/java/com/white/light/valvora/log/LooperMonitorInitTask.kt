/*
 * Startup task that hooks LooperMonitor into the main looper and starts a background checker. The
 * hook times each finished message, while the checker looks every 20 ms at a message still in
 * progress, so a stuck dispatch is reported before it ends. It runs on the UI thread, has no
 * dependencies and a five-second timeout.
 */
package com.white.light.valvora.log

import android.content.Context
import android.os.Looper
import android.os.SystemClock
import com.alibaba.ha.adapter.service.tlog.TLogService
import app.log.Logger2
import app.log.NamedThreadFactory
import startup.InitTask
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

// 主线程卡顿监控初始化任务
class LooperMonitorInitTask : InitTask {

    override fun name(): String {
        return super.name()
    }
    override fun run(context: Context) {
        LooperMonitor.getInstance().run {
            // The started flag makes repeated runs a no-op, and an existing monitorTask or
            // executor is reused rather than created again.
            if (!started) {  // 防止重复启动
                // 设置消息打印器，开始监听 Looper 消息处理
                Looper.getMainLooper().setMessageLogging(this)

                // 更新启动状态
                started = true

                // 启动监控任务，每20ms执行一次检测
                if (monitorTask == null) {
                    val scheduler = executor ?: synchronized(this) {
                        executor ?: Executors.newSingleThreadScheduledExecutor(NamedThreadFactory()).also {
                            executor = it
                        }
                    }
                    monitorTask = scheduler.scheduleWithFixedDelay({
                        // 定期检查主线程卡顿情况
                        if (dispatching && dispatchStartTime > 0) {
                            val elapsed = SystemClock.elapsedRealtime() - dispatchStartTime
                            // Checked in order, so 1300 ms logs Freeze, 700 ms logs Slow and 300
                            // ms logs nothing; the warning repeats every 20 ms while the same
                            // dispatch lasts.
                            when {
                                elapsed >= 1200 -> {
                                    Logger2.w("LooperMonitor", "[Freeze] ${lastMessage ?: "unknown"}, duration: $elapsed ms")
                                }
                                elapsed >= 500 -> {
                                    Logger2.w("LooperMonitor", "[Slow] ${lastMessage ?: "unknown"}, duration: $elapsed ms")
                                }
                            }
                        }
                    }, 20, 20, TimeUnit.MILLISECONDS)
                }

                // Any Throwable from the TLog call is swallowed so that a logging failure cannot
                // fail this task.
                try {
                    TLogService.logi("", "LooperMonitor", Logger2.formatMessage("LooperMonitor started"))
                } catch (e: Throwable) {
                }
            }
        }
    }

    override fun dependencies(): List<Class<out InitTask>> {
        return emptyList()
    }

    override fun waitOnMainThread(): Boolean {
        return false
    }

    override fun runOnUIThread(): Boolean {
        return true
    }

    override fun timeout(): Long {
        return 5 * 1000
    }
}
