/*
 * Tracks each Fresco image request by request id: it records where the image came from, the time
 * spent in each producer and the total load time, then logs and reports a PipelineMetrics record
 * to ImageMonitor when the request ends. onRequestStart puts a RequestInfo into a concurrent map.
 * Producer callbacks update that entry's source and its per-producer start and cost maps. The
 * success, failure and cancellation callbacks remove the entry, compute the total time and report.
 * Producer callbacks and success are ignored for ids with no entry, but failure and cancellation
 * still report, with empty fields and a duration of about zero.
 */
package com.white.light.valvora.image

import com.facebook.imagepipeline.listener.BaseRequestListener
import com.facebook.imagepipeline.listener.RequestListener
import com.facebook.imagepipeline.request.ImageRequest
import app.log.Logger3
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap

/**
 * 图片请求监听器（管线级观测）.
 *
 * 监听 Fresco 图片请求的生命周期事件，记录图片来源和加载耗时，
 * 并在请求完成后通过 [ImageMonitor] 上报管线指标.
 *
 * 支持的图片来源追踪：
 * - 网络图片：返回 [Source.NETWORK]
 * - 本地文件：返回 [Source.LOCAL_FILE]
 * - ContentProvider：返回 [Source.CONTENT_PROVIDER]
 * - 资源图片：返回 [Source.LOCAL_RESOURCE]
 * - Bitmap 缓存：返回 [Source.MEMORY_BITMAP]
 * - Encoded 缓存：返回 [Source.MEMORY_ENCODED]
 * - 磁盘缓存：返回 [Source.DISK_CACHE]
 *
 */
class ImageSourceListener : BaseRequestListener(), RequestListener {

    /**
     * Mutable state for one in-flight request, created at start and changed by producer callbacks;
     * the LinkedHashMaps keep producers in the order each was first seen.
     */
    data class RequestInfo(
        var startTime: Long = 0L,
        var source: Source = Source.UNKNOWN,
        var scenario: String? = null,
        var adapterPosition: Int? = null,
        var url: String? = null,
        var traceId: String? = null,
        var producerStartMs: MutableMap<String, Long> = LinkedHashMap(),
        var producerCostMs: MutableMap<String, Long> = LinkedHashMap(),
    )

    enum class Source {
        MEMORY_BITMAP,    // Bitmap 内存缓存
        MEMORY_ENCODED,   // 未解码内存缓存
        DISK_CACHE,       // 磁盘缓存
        NETWORK,          // 网络
        LOCAL_FILE,       // 本地文件
        LOCAL_RESOURCE,   // 资源文件
        CONTENT_PROVIDER, // ContentProvider
        UNKNOWN
    }

    // Key: RequestId, Value: RequestInfo
    private val requestMap = ConcurrentHashMap<String, RequestInfo>()

    /**
     * The Chinese labels are used only in log messages; because the when is exhaustive, adding a
     * Source forces a new branch here.
     */
    private fun getSourceName(source: Source): String = when (source) {
        Source.MEMORY_BITMAP -> "Bitmap内存缓存"
        Source.MEMORY_ENCODED -> "未解码内存缓存"
        Source.DISK_CACHE -> "磁盘缓存"
        Source.NETWORK -> "网络"
        Source.LOCAL_FILE -> "本地文件"
        Source.LOCAL_RESOURCE -> "资源文件"
        Source.CONTENT_PROVIDER -> "ContentProvider"
        Source.UNKNOWN -> "未知来源"
    }

    /**
     * Producer 名称转换为来源
     *
     * @param producerName Producer 名称
     * @return [Source]
     */
    private fun mapProducerToSource(producerName: String?): Source {
        // Names must match exactly; any other producer name or null gives UNKNOWN, which lets
        // onProducerStart keep waiting for a recognised producer.
        return when (producerName) {
            "BitmapMemoryCacheProducer" -> Source.MEMORY_BITMAP
            "EncodedMemoryCacheProducer" -> Source.MEMORY_ENCODED
            "DiskCacheProducer" -> Source.DISK_CACHE
            "NetworkFetchProducer" -> Source.NETWORK
            "LocalFileFetchProducer" -> Source.LOCAL_FILE
            "LocalResourceFetchProducer" -> Source.LOCAL_RESOURCE
            "LocalContentUriFetchProducer" -> Source.CONTENT_PROVIDER
            else -> Source.UNKNOWN
        }
    }

    /**
     * Cost is the time since this producer's recorded start, for example a start at 1000 and a
     * finish at 1035 gives 35. The method returns silently when the request or the start time is
     * missing. putIfAbsent keeps the first finish, so a producer that finishes twice keeps its
     * earlier cost.
     */
    private fun recordProducerCost(requestId: String, producerName: String) {
        val info = requestMap[requestId] ?: return
        val start = info.producerStartMs[producerName] ?: return
        val cost = ImageMonitor.nowMs() - start
        info.producerCostMs.putIfAbsent(producerName, cost)
    }

    /**
     * Cancelled and failed producers are timed the same way as successful ones, so the reported
     * costs include time spent in producers that did not succeed.
     */
    override fun onProducerFinishWithCancellation(requestId: String, producerName: String, extraMap: MutableMap<String, String>?) {
        recordProducerCost(requestId, producerName = producerName)
    }

    override fun onProducerFinishWithFailure(
        requestId: String,
        producerName: String,
        throwable: Throwable,
        extraMap: MutableMap<String, String>?
    ) {
        recordProducerCost(requestId, producerName = producerName)
    }

    // 各阶段完成
    override fun onProducerFinishWithSuccess(requestId: String, producerName: String, extraMap: MutableMap<String, String>?) {
        recordProducerCost(requestId, producerName = producerName)
    }

    // Producer 链中每个环节开始时都会回调
    override fun onProducerStart(requestId: String, producerName: String) {
        // Events for ids with no start entry, or ids already finished and removed, are dropped.
        val info = requestMap[requestId] ?: return
        // Only the first recognised producer sets the source here; onUltimateProducerReached may
        // later replace it.
        if (info.source == Source.UNKNOWN) {
            info.source = mapProducerToSource(producerName)
        }
        // 记录进入该 producer 的时间（用于测算 producer 切换成本）
        info.producerStartMs.putIfAbsent(producerName, ImageMonitor.nowMs())
    }

    // 取消
    override fun onRequestCancellation(requestId: String) {
        // Removing the entry ends tracking for this id, so any later producer callback for it does
        // nothing.
        val info = requestMap.remove(requestId)
        val now = ImageMonitor.nowMs()
        // With no entry, the start falls back to the current time, so the reported duration is
        // about 0.
        val startTime = info?.startTime ?: ImageMonitor.nowMs()
        val duration = (now - startTime)

        Logger3.d(
            TAG,
            4,
            "onRequestCancellation, scenario: ${info?.scenario}, url: ${info?.url}, source: ${getSourceName(info?.source ?: Source.UNKNOWN)}," +
                "  loadDuration: $duration requestId:$requestId",
            false,
        )

        // Reported even when info is null; the missing fields become null, UNKNOWN or an empty
        // map, and the error is the fixed text "cancel".
        ImageMonitor.reportPipeline(
            ImageMonitor.PipelineMetrics(
                requestId = requestId,
                traceId = info?.traceId,
                url = info?.url,
                scenario = info?.scenario,
                adapterPosition = info?.adapterPosition,
                success = false,
                totalMs = duration,
                source = info?.source ?: Source.UNKNOWN,
                producerCostMs = info?.producerCostMs?.toMap() ?: emptyMap(),
                error = "cancel",
            ),
        )

        super.onRequestCancellation(requestId)
    }

    override fun onRequestFailure(request: ImageRequest, requestId: String, throwable: Throwable, isFinalProducer: Boolean) {
        // Same flow as cancellation, except that the error is the throwable's message, which may
        // be null.
        val info = requestMap.remove(requestId)
        val now = ImageMonitor.nowMs()
        val startTime = info?.startTime ?: ImageMonitor.nowMs()
        val duration = (now - startTime)

        // The log takes the url from the request, while the metrics use the url stored at start.
        Logger3.d(
            TAG,
            4,
            "onRequestFailure, scenario: ${info?.scenario}, url: ${request.sourceUri}, source: ${getSourceName(info?.source ?: Source.UNKNOWN)}, " +
                " loadDuration: $duration requestId:$requestId",
            false,
        )

        ImageMonitor.reportPipeline(
            ImageMonitor.PipelineMetrics(
                requestId = requestId,
                traceId = info?.traceId,
                url = info?.url,
                scenario = info?.scenario,
                adapterPosition = info?.adapterPosition,
                success = false,
                totalMs = duration,
                source = info?.source ?: Source.UNKNOWN,
                producerCostMs = info?.producerCostMs?.toMap() ?: emptyMap(),
                error = throwable.message,
            ),
        )

        super.onRequestFailure(request, requestId, throwable, isFinalProducer)
    }

    override fun onRequestStart(
        request: ImageRequest,
        callerContext: Any,
        requestId: String,
        isPrefetch: Boolean,
    ) {
        // The scenario comes from ImageCallerContext.scenario, or from its origin when that is a
        // String. A plain String caller context is itself the scenario, and any other type gives
        // null.
        val scenario = if (callerContext is ImageCallerContext) {
            callerContext.scenario ?: (callerContext.origin as? String)
        } else {
            callerContext as? String
        }
        val context = if (callerContext is ImageCallerContext) callerContext else null

        val info = RequestInfo(
            startTime = ImageMonitor.nowMs(),
            scenario = scenario,
            adapterPosition = context?.adapterPosition,
            url = request.sourceUri.toString(),
            traceId = context?.traceId,
        )
        // A repeated id replaces the earlier entry, which drops that entry's producer timings.
        requestMap[requestId] = info

        Logger3.d(TAG, 4, "onRequestStart, scenario: ${info.scenario}, requestId: $requestId, startTime: ${info.startTime}", false)
    }

    override fun onRequestSuccess(request: ImageRequest, requestId: String, isPrefetch: Boolean) {
        // Unlike failure and cancellation, a success with no start entry is neither logged nor
        // reported.
        val info = requestMap.remove(requestId) ?: return
        val now = ImageMonitor.nowMs()
        // For example, a start at 1000 and now at 1250 gives a total of 250.
        val totalDuration = (now - info.startTime)

        Logger3.d(
            TAG,
            4,
            "onRequestSuccess, scenario: ${info.scenario}, url: ${request.sourceUri}, source: ${getSourceName(info.source)}, " +
                " loadDuration: $totalDuration requestId:$requestId",
            false,
        )

        ImageMonitor.reportPipeline(
            ImageMonitor.PipelineMetrics(
                requestId = requestId,
                traceId = info.traceId,
                url = info.url,
                scenario = info.scenario,
                adapterPosition = info.adapterPosition,
                success = true,
                totalMs = totalDuration,
                source = info.source,
                producerCostMs = info.producerCostMs.toMap(),
            ),
        )
    }

    /**
     * Fresco calls this for the producer that finally supplied the result.
     */
    override fun onUltimateProducerReached(
        requestId: String,
        producerName: String,
        fromCache: Boolean,
    ) {
        val info = requestMap[requestId] ?: return
        // Always overwrites the source, so the producer that delivered the result wins over the
        // guess made in onProducerStart.
        info.source = mapProducerToSource(producerName)
        Logger3.d(
            TAG,
            4,
            "onUltimateProducerReached, scenario: ${info.scenario}, source:${info.source} requestId:$requestId",
            false,
        )
    }

    /**
     * TAG tags every log line from this listener.
     */
    companion object {
        private const val TAG = "fresco"
    }
}
