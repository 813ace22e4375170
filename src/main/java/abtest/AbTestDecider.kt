/*
 * Assigns this device to the experiment or control group once per decider instance. isInExperiment
 * returns the cached answer, or, under the instance lock, calls computeDecision and stores its
 * result. computeDecision hashes the prefixed Android ID, picks a bucket and reports the matching
 * vid to AbTestManager. Calling computeDecision directly skips the cache and reports the vid
 * again.
 */
package abtest

import android.content.Context
import locator.ServiceLocator
import app.log.Logger3
import services.AppServices
import com.white.light.valvora.abtest.AbTestManager
import com.white.light.valvora.device.DeviceIdManager
import java.security.MessageDigest

/**
 * AB 实验分组的通用决策基类。
 *
 * 使用 **\<Prefix\> 前缀 + stableId** 计算稳定哈希，按 [ratio] 决定分组，
 * 实验组 → [experimentVid]，对照组 → [controlVid]，写入 AppLog external abtest version。
 * 分组结果在首次决策后缓存。
 *
 * 子类覆写：
 * - [stableIdPrefix]：与 stableId 拼接的前缀字符串。
 * - [ratio]：实验组占比（0–100）。
 * - [controlVid]：对照组 vid。
 * - [experimentVid]：实验组 vid。
 * - [logTag]：日志 TAG。
 */
abstract class AbTestDecider {

    abstract val stableIdPrefix: String

    abstract val logTag: String

    /**
     * Compared against a bucket in 0..99: 30 puts buckets 0–29 (30% of devices) in the experiment,
     * 0 puts nobody in it and 100 puts everyone in it.
     */
    abstract val ratio: Int

    abstract val controlVid: String
    abstract val experimentVid: String

    /**
     * Null until the first decision. It is never reset, so the group stays fixed for the lifetime
     * of this instance.
     */
    @Volatile private var cachedDecision: Boolean? = null

    @Volatile private var initialized = false

    fun isInExperiment(context: Context): Boolean {
        ServiceLocator.get(AppServices::class.java)
        cachedDecision?.let { return it }
        synchronized(this) {
            // This second check inside the lock stops two threads that both missed the first check
            // from each computing and reporting a vid.
            cachedDecision?.let { return it }
            val result = computeDecision(context)
            cachedDecision = result
            Logger3.d(logTag, 12, "decision cached -> ${groupName(result)}", false)
            return result
        }
    }

    fun computeDecision(context: Context): Boolean {
        val appContext = context.applicationContext
        val androidId = DeviceIdManager.getInstance(appContext).readAndroidId()
            .takeIf { it.isNotBlank() }
        // Without an ID the result is control, no vid is reported, and isInExperiment caches this
        // false like any other result.
        if (androidId == null) {
            Logger3.d(logTag, 12, "stableId unavailable, fallback to control", false)
            return false
        }
        val stableId = "$stableIdPrefix:$androidId"
        val digest = MessageDigest.getInstance("MD5").digest(stableId.toByteArray(Charsets.UTF_8))
        // 取摘要前 8 字节拼成 long
        val hash = digest.take(8).fold(0L) { acc, byte ->
            (acc shl 8) or (byte.toLong() and 0xFFL)
        }
        // Masking with Long.MAX_VALUE clears the sign bit, so the remainder is always in 0..99 and
        // never a negative bucket.
        val bucket = (hash and Long.MAX_VALUE) % 100
        val inExperiment = bucket < ratio
        Logger3.d(logTag, 12, "bucket=$bucket, ratio=$ratio, group=${groupName(inExperiment)}", false)
        AbTestManager.setExternalAbVersion(
            if (inExperiment) experimentVid else controlVid
        )
        return inExperiment
    }

    companion object {
        @JvmStatic
        fun groupName(inExperiment: Boolean): String =
            if (inExperiment) "experiment" else "control"
    }
}
