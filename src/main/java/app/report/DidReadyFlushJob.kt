/*
 * Empties ReportUtil's pending-event queue and sends every event to
 * ReportUtil.sendEventToProviders under one device id, chosen once per run from the current id, an
 * awaited id, or the fallback "un_kown_did". Every read or removal of ReportUtil.pendingEvents
 * happens inside synchronized(ReportUtil.pendingLock). The loop moves the whole queue into a local
 * batch, sends that batch outside the lock, and returns only after a locked re-check finds the
 * queue empty. On that final check it clears ReportUtil.reportJob if it still holds this
 * coroutine's Job and logs totals. For the fallback id, it also reports a tracking message after
 * leaving the lock.
 */
package app.report

import appcontext.AppContextHolder
import app.log.Logger2
import app.log.Logger3
import com.white.light.valvora.device.DeviceIdManager
import kotlinx.coroutines.Job
import kotlinx.coroutines.currentCoroutineContext

/**
 * 埋点队列刷新任务负责在 DID 就绪后将延迟事件统一上报。
 */
internal class DidReadyFlushJob {

    /**
     * 执行延迟事件刷新逻辑，循环处理直到队列为空。
     *
     * 【流程说明】
     * 1. 获取 Application Context
     * 2. 获取 DeviceIdManager 实例
     * 3. 获取设备 ID：
     *    - 优先使用 getDeviceId() 直接获取
     *    - 如果 DeviceId 为空，才调用 awaitDeviceId() 等待
     * 4. 兜底策略：两者都没有时使用兜底值 "un_kown_did"
     * 5. 批量处理队列中的待上报事件：
     *    - 循环取出队列中的事件进行上报
     *    - 直到队列为空时才退出循环
     * 6. 记录上报完成后的统计信息（耗时、事件数量等）
     *
     * 【线程安全】
     * - 所有队列访问都在 [ReportUtil.pendingLock] 保护下进行
     */
    suspend fun run() {
        // 从协程上下文中获取当前 Job，用于后续比较
        val job = currentCoroutineContext()[Job]

        // 获取 Application Context
        val context = AppContextHolder.application?.applicationContext
            ?: AppContextHolder.context
            ?: throw IllegalStateException("ContextProvider not initialized. Call AppContext.init() first.")

        // 获取 Application 级别的 DeviceIdManager 实例
        val deviceIdManager = DeviceIdManager.factory.getInstance(context)
        // Taken before the device-id lookup, so the logged durationMs includes any time spent in
        // awaitDeviceId as well as the sending.
        val startMs = System.currentTimeMillis()

        // 优先使用 getDeviceId() 直接获取
        val currentDid = deviceIdManager.getDeviceId()

        // 如果 DeviceId 为空，才调用 awaitDeviceId() 等待，失败时视为未获取到
        val awaitedDid: String? = if (currentDid.isNullOrBlank()) {
            // Any Exception thrown by awaitDeviceId becomes null, so the run falls through to the
            // fallback id instead of failing.
            try {
                deviceIdManager.awaitDeviceId()
            } catch (e: Exception) {
                null
            }
        } else {
            // When an id was already present nothing is awaited, so didReadyAfterWait stays false
            // and no event names are collected.
            null
        }

        // 兜底策略：两者都没有时使用兜底值
        // A blank id counts as none, so it neither wins over the awaited id nor over the fallback.
        val did = currentDid?.ifBlank { null } ?: awaitedDid?.ifBlank { null } ?: "un_kown_did"

        // 是否通过等待获取到了 DeviceId
        val didReadyAfterWait = !awaitedDid.isNullOrBlank()

        // 记录队列开始刷新的日志，包含待处理事件数量
        if (didReadyAfterWait) {
            val pendingSize = synchronized(ReportUtil.pendingLock) {
                ReportUtil.pendingEvents.size
            }
            Logger3.log(
                "ReportUtil",
                12,
                "did ready after wait, start flush pending=$pendingSize",
                false
            )
        } else if (did == "un_kown_did") {
            // 如果使用兜底值，同样记录日志
            val pendingSize = synchronized(ReportUtil.pendingLock) {
                ReportUtil.pendingEvents.size
            }
            Logger3.log(
                "ReportUtil",
                12,
                "did not ready, use un_kown_did, start flush pending=$pendingSize",
                false
            )
        }

        // 保存事件名称列表用于调试，限制记录数量
        val eventNamesSnapshot = ArrayList<String>()
        var truncated = false
        var totalFlushed = 0
        var batchCount = 0

        // 循环处理队列中的事件，直到队列为空
        while (true) {
            val batch = ArrayList<ReportUtil.PendingEvent>()
            // Removing every queued event in one locked pass holds pendingLock only for the
            // removal, not for sending; events added during sending wait for the next batch.
            synchronized(ReportUtil.pendingLock) {
                // 一次取出队列中的全部事件
                while (ReportUtil.pendingEvents.isNotEmpty()) {
                    batch.add(ReportUtil.pendingEvents.removeFirst())
                }
            }

            // 如果本次没有取到事件，说明队列已空，准备退出循环
            if (batch.isEmpty()) {
                var trackingMessage: String? = null
                // This re-check runs under the same lock as the drain, so an event enqueued after
                // the last drain makes it return false and the loop goes round again instead of
                // exiting with work left.
                val finished = synchronized(ReportUtil.pendingLock) {
                    // 双重检查队列确实为空
                    if (ReportUtil.pendingEvents.isEmpty()) {
                        // 清空刷新任务引用，并记录调试信息
                        if (ReportUtil.reportJob == job) {
                            // Cleared only while reportJob still equals this coroutine's Job, so a
                            // different job stored there is left in place.
                            ReportUtil.reportJob = null
                        }
                        if (didReadyAfterWait && eventNamesSnapshot.isNotEmpty()) {
                            // 记录本次刷新的事件名称列表
                            val eventsSnapshot = eventNamesSnapshot.joinToString(
                                prefix = "[",
                                postfix = "]"
                            )
                            Logger3.log(
                                "ReportUtil",
                                12,
                                "flush events after did ready: totalNames=${eventNamesSnapshot.size}, truncated=$truncated, names=$eventsSnapshot",
                                false
                            )
                        }
                        // 如果使用兜底值，准备 tracking flush 信息
                        if (did == "un_kown_did") {
                            val durationMs = System.currentTimeMillis() - startMs
                            trackingMessage =
                                "tracking_flush_unknown_did: total=$totalFlushed, batches=$batchCount, durationMs=$durationMs, eventNamesLogged=${eventNamesSnapshot.size}, truncated=$truncated"
                        }
                        // 记录上报完成的统计信息
                        val durationMs = System.currentTimeMillis() - startMs
                        Logger3.log(
                            "ReportUtil",
                            12,
                            "flush done: total=$totalFlushed, batches=$batchCount, durationMs=$durationMs",
                            false
                        )
                        true
                    } else {
                        false
                    }
                }
                if (finished) {
                    // The tracking report is made after the lock is released, so
                    // Logger2.reportException never runs while pendingLock is held.
                    trackingMessage?.let { Logger2.reportException(it, "network_slow_did", true) }
                    // 所有事件处理完毕，退出主循环
                    return
                }
                continue
            }

            // 增加批次计数
            batchCount++
            val batchSize = batch.size
            // totalFlushed counts events taken from the queue, including those whose send later
            // fails.
            totalFlushed += batchSize

            // 遍历批次中的每个事件进行上报
            batch.forEach { event ->
                // 记录事件名称用于调试，最多 50 个
                if (didReadyAfterWait && !truncated) {
                    // At most 50 names are kept: the 51st name is dropped and sets truncated,
                    // which stops all further collection.
                    if (eventNamesSnapshot.size < 50) {
                        eventNamesSnapshot.add(event.eventName)
                    } else {
                        truncated = true
                    }
                }
                // A failing event is logged and skipped; the rest of the batch is still sent, and
                // the event is not put back into the queue.
                try {
                    // 上报事件到所有提供者
                    ReportUtil.sendEventToProviders(context, did, event.eventName, event.params)
                } catch (e: Exception) {
                    // 单个事件发送失败只记录错误日志，继续处理后续事件
                    Logger3.log(
                        "ReportUtil",
                        12,
                        "report event failed: ${event.eventName}, err=${e.message}",
                        false
                    )
                }
            }
        }
    }
}
