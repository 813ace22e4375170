/*
 * Uploads APM report records over HTTP on a small thread pool and hands each outcome back through
 * a Play Services Task. report() queues a ReportTask, and on a worker thread sendReport builds a
 * JSON body from the record plus app, device, network and user details. It then gzips and signs
 * that body, POSTs it, fills success and errorMsg on the same ReportData, and completes the task.
 * Every path, including a full queue and encoding errors, completes the task with a result rather
 * than an exception, so callers must read data.success. Each worker sleeps six seconds after a
 * send, which paces uploads per thread.
 */
package com.aliyun.emas.apm

import android.content.Context
import android.os.Build
import android.text.TextUtils
import com.aliyun.emas.apm.logger.Logger
import com.aliyun.emas.apm.report.AppInfo
import com.aliyun.emas.apm.report.ReportData
import com.aliyun.emas.apm.report.Reporter
import com.aliyun.emas.apm.util.AppUtils
import com.aliyun.emas.apm.util.DeviceUtils
import com.aliyun.emas.apm.util.HmacUtils
import com.aliyun.emas.apm.util.NetworkUtils
import com.aliyun.emas.apm.util.UUIDUtils
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.ut.device.UTDevice
import java.io.BufferedReader
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ArrayBlockingQueue
import java.util.concurrent.BlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPOutputStream
import org.json.JSONObject

class ApmReporter(
    private val context: Context,
    private val apmOptions: ApmOptions,
    private val apmSession: ApmSession,
    private val logger: Logger,
    private val startupTime: StartupTime
) : Reporter {
    private val threadCounter = AtomicInteger(1)
    /**
     * Holds up to 100 pending tasks; report() checks its size itself before submitting.
     */
    private val taskQueue: BlockingQueue<Runnable> = ArrayBlockingQueue(100)

    /**
     * Two core threads, growing to five only when the queue is full, with extra idle threads
     * dropped after 60 seconds. createThread names them reporter-1, reporter-2 and so on.
     */
    private val executor = ThreadPoolExecutor(
        2,
        5,
        60L, TimeUnit.SECONDS,
        taskQueue,
        ThreadFactory { createThread(it) }
    )


    override fun report(data: ReportData): Task<ReportData> =
        synchronized(taskQueue) {
            val tcs = TaskCompletionSource<ReportData>()
            if (isQueueAvailable()) {
                executor.execute(ReportTask(data, tcs))
            } else {
                // On a full queue the record comes back at once with success false and errorMsg
                // untouched; the task never fails.
                logger.d("report task queue is full. this report will be abandoned.")
                data.success = false
                tcs.trySetResult(data)
            }
            tcs.task
        }

    private fun createThread(runnable: Runnable): Thread {
        return Thread(runnable, "reporter-" + threadCounter.getAndIncrement())
    }

    /**
     * Both timeouts are 10 seconds. The signature covers the gzipped bytes, so the body must be
     * compressed before this call and then written unchanged.
     */
    private fun configureConnection(conn: HttpURLConnection, bodyBytes: ByteArray) {
        conn.setReadTimeout(10000)
        conn.setConnectTimeout(10000)
        conn.setRequestMethod("POST")
        conn.setDoOutput(true)
        conn.setRequestProperty("Content-Type", "application/octet-stream")
        conn.setRequestProperty("x-apm-app-key", apmOptions.getAppKey())
        conn.setRequestProperty("x-apm-signature-algorithm", "EMAS-HMAC-V1")
        conn.setRequestProperty("x-apm-signature", sign(bodyBytes))
        conn.setRequestProperty("x-apm-compression", "gzip")
    }

    private fun isQueueAvailable(): Boolean = taskQueue.size < 100

    /**
     * Runs on a worker thread. An IOException while configuring, writing or reading sets success
     * false but keeps any earlier errorMsg. A failure while opening the connection also records
     * its message.
     */
    private fun sendReport(data: ReportData, tcs: TaskCompletionSource<ReportData>) {
        val jsonText = buildJson(data)
        // A null body means either JSON building or gzip failed, and each of those has already
        // logged its own error.
        val bodyBytes = jsonText?.let { gzip(it) }
        if (bodyBytes == null) {
            logger.e("report data has error when transform to json. eventId=${data.eventId}, sessionId=${data.sessionId}")
            data.success = false
            tcs.trySetResult(data)
            return
        }

        // isOnline selects between the two endpoint properties defined in the companion object.
        val url = if (apmOptions.isOnline) REPORT_ONLINE_URL else REPORT_PREVIEW_URL

        // Only opening the connection is wrapped here, so its exceptions reach onFailure; the
        // later steps are handled by the try below.
        runCatching {
            (URL(url).openConnection() as HttpURLConnection)
        }.onSuccess { conn ->
            try {
                configureConnection(conn, bodyBytes)
                writeBody(conn, bodyBytes)
                handleResponse(conn, data, tcs)
            } catch (e: IOException) {
                logger.e("report data fail.", e)
                data.success = false
                tcs.trySetResult(data)
            } finally {
                // Runs after a response or an IOException alike, so the connection is released on
                // both paths.
                conn.disconnect()
            }
        }.onFailure { e ->
            logger.e("report data error. errorMsg：${e.message}", e)
            data.success = false
            data.errorMsg = e.message
            tcs.trySetResult(data)
        }
    }

    /**
     * A null or empty sessionId on the record falls back to the current ApmSession id.
     */
    private fun resolveSessionId(data: ReportData): String? =
        if (TextUtils.isEmpty(data.sessionId)) apmSession.sessionId else data.sessionId

    /**
     * Called after each send, so a worker waits six seconds before taking the next queued task; an
     * interrupt just ends the wait early.
     */
    private fun pause() {
        try {
            Thread.sleep(1000 * 6L)
        } catch (ignored: InterruptedException) {
        }
    }

    private fun writeBody(conn: HttpURLConnection, bodyBytes: ByteArray) {
        conn.outputStream.use { os ->
            os.write(bodyBytes)
            os.flush()
        }
    }

    private fun handleResponse(
        conn: HttpURLConnection,
        data: ReportData,
        tcs: TaskCompletionSource<ReportData>
    ) {
        // Reading responseCode sends the request and blocks for the response, bounded by the read
        // timeout.
        val responseCode = conn.responseCode
        // For any code other than 200, including other 2xx codes, the error stream's lines are
        // joined with no separator; a missing error stream gives an empty string.
        val errorMsg = if (responseCode != HttpURLConnection.HTTP_OK) {
            conn.errorStream?.use { `is` ->
                BufferedReader(
                    InputStreamReader(`is`, "UTF-8")
                )
                    .use { reader -> reader.readLines().joinToString("") }
            }.orEmpty()
        } else {
            ""
        }

        if (responseCode == HttpURLConnection.HTTP_OK) {
            logger.d("report data success. eventId=${data.eventId}, sessionId=${resolveSessionId(data)}")
        } else {
            logger.e("report data error. eventId=${data.eventId}, sessionId=${resolveSessionId(data)}, responseCode=${responseCode}, errorMsg=${errorMsg}")
        }
        // errorMsg is overwritten even on success, where it becomes the empty string.
        data.success = responseCode == HttpURLConnection.HTTP_OK
        data.errorMsg = errorMsg
        tcs.trySetResult(data)
    }

    /**
     * Fields the record does not carry are filled from the environment. launchTime comes from
     * startupTime when null, app info comes from the package and ApmOptions when appInfo is null,
     * and device and network details are sampled at send time. Any exception from JSONObject or a
     * helper makes the whole body null.
     */
    private fun buildJson(data: ReportData): String? {
        val result = runCatching {
            JSONObject().apply {
                put("eventId", data.eventId)
                put("eventTime", data.eventTime)
                put("launchTime", data.launchTime ?: startupTime.getEpochMillis())
                put("payload", data.payload)
                put("sdk", data.sdk.toJson())
                put("sampleRate", data.sampleRate)
                put("sessionId", resolveSessionId(data))
                put("protocolVersion", "1.0")
                put("platform", "android")
                put("utdid", UTDevice.getUtdid(context))
                put("uuid", UUIDUtils.getUUID())
                val appInfo: JSONObject =
                    if (data.appInfo != null) data.appInfo.toJson() else AppInfo(
                        context.packageName,
                        AppUtils.getVersionName(context),
                        AppUtils.getVersionCode(context),
                        apmOptions.getChannel()
                    ).toJson()
                put("app", appInfo)
                put("device", JSONObject().apply {
                    put("brand", Build.BRAND)
                    put("model", Build.MODEL)
                    put("os", "Android")
                    put("version", Build.VERSION.RELEASE)
                    put("language", DeviceUtils.getLanguage())
                    put("resolution", DeviceUtils.getResolution(context))
                    put("arch", DeviceUtils.getDeviceArchitecture())
                    put("cores", DeviceUtils.getDeviceCores())
                    put("ram", DeviceUtils.calculateTotalRamInBytes(context))
                    put("diskSpace", DeviceUtils.getDiskSpace())
                    put("simulator", DeviceUtils.isEmulator(context))
                    put("state", DeviceUtils.getDeviceState(context))
                    put("manufacturer", Build.MANUFACTURER)
                    put("modelClass", Build.PRODUCT)
                    put("jailbroken", DeviceUtils.isRooted(context))
                })
                put("network", JSONObject().apply {
                    put("carrier", NetworkUtils.getCarrier(context))
                    put("access", NetworkUtils.getNetworkType(context))
                })

                val userInfo = UserInfoProvider.instance
                // The user object is added only when id or nick is non-empty, and a missing half
                // is sent as an empty string.
                if (!TextUtils.isEmpty(userInfo.userId) || !TextUtils.isEmpty(userInfo.userNick)) {
                    put("user", JSONObject().apply {
                        put("id", userInfo.userId ?: "")
                        put("nick", userInfo.userNick ?: "")
                    })
                }

                // Stamped when the body is built on the worker thread, so it trails eventTime by
                // at least the time spent waiting in the queue.
                put("clientTime", System.currentTimeMillis())

            }.toString()
        }

        result.onFailure { e ->
            logger.e("report body build error. eventId=${data.eventId}, sessionId=${data.sessionId}, errorMsg=${e.message}")
        }

        return result.getOrNull()
    }

    private fun gzip(text: String): ByteArray? {
        val result = runCatching {
            // finish() writes the gzip trailer before the buffer is copied; copying earlier would
            // yield a truncated stream.
            ByteArrayOutputStream().use { baos ->
                GZIPOutputStream(baos).use { gzos -> gzos.write(text.toByteArray(Charsets.UTF_8)); gzos.finish(); baos.toByteArray() }
            }
        }

        result.onFailure { e ->
            logger.e("report body zip error. errorMsg：${e.message}")
        }
        return result.getOrNull()
    }

    /**
     * HMAC keyed with the app secret over the app key concatenated with the MD5 of the compressed
     * body, so any change to bodyBytes after this call breaks verification.
     */
    private fun sign(bodyBytes: ByteArray): String {
        val md5 = HmacUtils.getMD5String(bodyBytes)
        return HmacUtils.getHmac(apmOptions.getAppKey() + md5, apmOptions.getAppSecret())
    }


    /**
     * Unit of work for the executor; it owns one record and the completion source that reports its
     * outcome.
     */
    inner class ReportTask(
        private val reportData: ReportData,
        private val tcs: TaskCompletionSource<ReportData>
    ) : Runnable {
        override fun run() {
            sendReport(reportData, tcs)
            // The pause follows completion, so the caller's task is already done while this thread
            // is still sleeping.
            pause()
        }
    }

    companion object {
        // The APM gateways (pre-apm-gateway / apm-gateway .aliyuncs.com) can't be had here: the
        // setting valvora.base_url points uploads at the backend stand-in, as it does the app's API.
        private val REPORT_PREVIEW_URL get() = (System.getProperty("valvora.base_url") ?: "http://127.0.0.1:8080/") + "log/upload"
        /**
         * Like the preview URL, this is a getter, so the system property is read on every send and
         * a change takes effect on the next upload. Without the property, a built-in default base
         * is used, with log/upload appended in both cases.
         */
        private val REPORT_ONLINE_URL get() = (System.getProperty("valvora.base_url") ?: "http://127.0.0.1:8080/") + "log/upload"
    }
}
