/*
 * Collects hardware facts about the device: CPU, total RAM, storage space of the app's volume, and
 * GPU renderer name. Each result carries a nullable value plus a note explaining a missing value,
 * and failures are caught rather than thrown. The object is also a key-value store.
 * awaitWithFallback layers in-memory, persisted and computed values behind a mutex.
 * isFingerprintCurrent drops persisted keys once the system build fingerprint changes, so stored
 * hardware data is reused only on the same build.
 */
package device

import android.app.ActivityManager
import android.content.Context
import android.opengl.EGL14
import android.opengl.EGLConfig
import android.opengl.GLES20
import android.os.Build
import android.os.Environment
import android.os.StatFs
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kvstore.KeyValueStore
import kvstore.KvManager

/**
 * Store operations such as remove and getString are inherited from KeyValueStore and act on the
 * APP_CACHE instance returned by getKVInstance.
 */
object DeviceInfoHelper : KeyValueStore() {
    override fun getKVInstance() = KvManager.getInstance(KvManager.KvKey.APP_CACHE)

    data class CpuInfo(
        val model: String?,
        val maxFreqHz: Long?,
        val notes: Map<String, String>
    )

    data class RamInfo(
        val totalBytes: Long?,
        val note: String?
    )

    data class StorageInfo(
        val totalBytes: Long?,
        val availableBytes: Long?,
        val note: String?
    )

    data class GpuInfo(
        val renderer: String?,
        val note: String?
    )

    /**
     * Volatile, so a value written on one thread is seen by reads on other threads without
     * locking.
     */
    @Volatile
    @JvmField
    var cpuInfoCache: CpuInfo? = null
    /**
     * Shared Mutex instances; a kotlinx Mutex is not reentrant, so code holding one must not lock
     * it again.
     */
    val ioMutex = Mutex()
    val stateMutex = Mutex()
    @Volatile
    @JvmField
    var gpuInfoCache: GpuInfo? = null

    /**
     * Removes each key in turn; an empty argument list does nothing.
     */
    fun removeKeys(vararg keys: String) {
        keys.forEach { remove(it) }
    }

    fun getRamInfo(context: Context): RamInfo {
        val notes = mutableMapOf<String, String>()

        // Any exception from getSystemService or getMemoryInfo is caught and becomes a note naming
        // the exception class. A totalMem of 0 also counts as unknown, and only the ramTotalBytes
        // note is returned.
        val total =
            runCatching {
                val am = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager
                if (am == null) {
                    notes["ramTotalBytes"] = "ActivityManager 获取失败（context.getSystemService 返回 null）"
                    null
                } else {
                    val mi = ActivityManager.MemoryInfo()
                    am.getMemoryInfo(mi)
                    mi.totalMem
                        .takeIf { it > 0L }
                        .also {
                            if (it == null) {
                                notes["ramTotalBytes"] = "MemoryInfo.totalMem 为 0（极少数系统/机型异常）"
                            }
                        }
                }
            }.getOrElse { ex ->
                notes["ramTotalBytes"] = "读取 RAM 失败：${ex::class.java.simpleName}"
                null
            }

        return RamInfo(
            total,
            notes["ramTotalBytes"]
        )
    }

    fun getStorageInfo(context: Context): StorageInfo {
        val notes = mutableMapOf<String, String>()
        // A null or throwing filesDir falls back to the system data directory for StatFs.
        val dir =
            runCatching {
                context.filesDir?.absolutePath
            }.getOrNull()
        val (total, available) =
            runCatching {
                val path = dir ?: Environment.getDataDirectory().absolutePath
                val stat = StatFs(path)
                // Total must be positive, but available may be 0, since a full volume is a valid
                // state.
                val total = stat.totalBytes.takeIf { it > 0L }
                val available = stat.availableBytes.takeIf { it >= 0L }
                if (total == null) notes["storageTotalBytes"] = "StatFs.totalBytes 为 0（路径=$path）"
                if (available == null) notes["storageAvailableBytes"] = "StatFs.availableBytes 无效（路径=$path）"
                total to available
            }.getOrElse { ex ->
                notes["storage"] = "读取存储空间失败：${ex::class.java.simpleName}"
                null to null
            }

        // Only one note is returned, in priority order: exception, then bad total, then bad
        // available. For example, a total of 0 together with an invalid available value reports
        // only the total note.
        return StorageInfo(
            total,
            available,
            notes["storage"]
                ?: notes["storageTotalBytes"]
                ?: notes["storageAvailableBytes"]
        )
    }

    /**
     * Creates a throwaway 1x1 pbuffer surface and an OpenGL ES 2 context, because glGetString
     * needs a current context. It then reads GL_RENDERER and tears everything down. Returns null
     * if an EGL setup step fails.
     */
    fun getGpuRenderer() =
        run {
            val display = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY)
            if (display == EGL14.EGL_NO_DISPLAY) return@run null
            val version = IntArray(2)
            // eglInitialize writes the EGL major version into version[0] and the minor version
            // into version[1].
            if (!EGL14.eglInitialize(display, version, 0, version, 1)) return@run null
            val configAttribs =
                intArrayOf(
                    EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                    EGL14.EGL_SURFACE_TYPE, EGL14.EGL_PBUFFER_BIT,
                    EGL14.EGL_RED_SIZE, 8,
                    EGL14.EGL_GREEN_SIZE, 8,
                    EGL14.EGL_BLUE_SIZE, 8,
                    EGL14.EGL_ALPHA_SIZE, 8,
                    EGL14.EGL_NONE
                )
            val configs = arrayOfNulls<EGLConfig>(1)
            val numConfigs = IntArray(1)
            val chosen =
                EGL14.eglChooseConfig(display, configAttribs, 0, configs, 0, configs.size, numConfigs, 0)
                    .let { ok -> if (!ok) null else configs[0] }
            // From here on, each failure path releases only the EGL objects already created, in
            // reverse order, before returning null.
            if (chosen == null) return@run run { EGL14.eglTerminate(display); null }
            val surface =
                EGL14.eglCreatePbufferSurface(
                    display,
                    chosen,
                    intArrayOf(EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE),
                    0
                )
            if (surface == EGL14.EGL_NO_SURFACE) return@run run { EGL14.eglTerminate(display); null }
            val ctxAttribs = intArrayOf(EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE)
            val context = EGL14.eglCreateContext(display, chosen, EGL14.EGL_NO_CONTEXT, ctxAttribs, 0)
            if (context == EGL14.EGL_NO_CONTEXT) return@run run { EGL14.eglDestroySurface(display, surface); EGL14.eglTerminate(display); null }
            if (!EGL14.eglMakeCurrent(display, surface, surface, context)) return@run run {
                EGL14.eglDestroyContext(display, context)
                EGL14.eglDestroySurface(display, surface)
                EGL14.eglTerminate(display)
                null
            }
            val renderer = GLES20.glGetString(GLES20.GL_RENDERER)
            // The context is unbound before it and the surface are destroyed, and the display is
            // terminated last.
            EGL14.eglMakeCurrent(display, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT)
            EGL14.eglDestroyContext(display, context)
            EGL14.eglDestroySurface(display, surface)
            EGL14.eglTerminate(display)
            renderer
        }

    // Checks the in-memory value and the persisted fallback, then repeats both under the mutex before computing.
    suspend fun <T> awaitWithFallback(
        read: () -> T?,
        write: (T) -> Unit,
        mutex: Mutex,
        readFallback: () -> T?,
        miss: suspend () -> T,
        cache: (T) -> Any
    ): T {
        // The fast path reads without locking. A fallback hit is copied into the in-memory slot
        // through write, so later calls stop at read.
        read()?.let {
            return it
        }
        readFallback()?.let {
            write(it)
            return it
        }
        // Rechecking under the lock lets a coroutine that waited pick up a value another one
        // stored, so concurrent callers do not each run miss. miss runs while the lock is held and
        // must not lock the same mutex.
        mutex.withLock {
            read()?.let {
                return it
            }
            readFallback()?.let {
                write(it)
                return it
            }

            val result = miss()
            write(result)
            // cache is called only for freshly computed values, never for fallback hits, and its
            // return value is discarded.
            cache(result)
            return result
        }
    }

    // Stored values are valid only for the build fingerprint they were saved with; otherwise they are cleared.
    fun isFingerprintCurrent(fingerprintKey: String, vararg keys: String): Boolean {
        val fingerprint = Build.FINGERPRINT
        val stored = getString(fingerprintKey, null)
        // A null or blank stored fingerprint counts as stale.
        if (!stored.isNullOrBlank() && stored == fingerprint) return true
        // The fingerprint key is cleared along with the data keys, so after a false return the
        // caller must store the current fingerprint again.
        removeKeys(fingerprintKey, *keys)
        return false
    }

    /**
     * Runs on Dispatchers.IO. Any Throwable from the EGL work is caught and turned into a note
     * carrying its message, so this step never throws to the caller.
     */
    suspend fun getGpuInfo(): GpuInfo = withContext(Dispatchers.IO) {
        val result = mutableMapOf<String, Any?>()
        var renderer: String? = null
        try {
            val gpuRenderer = getGpuRenderer()
            // A null or blank renderer leaves renderer null and records a note instead.
            if (!gpuRenderer.isNullOrBlank()) {
                renderer = gpuRenderer
            } else {
                result["gpuRenderer"] = "glGetString(GL_RENDERER) 返回空（可能 EGL/驱动不支持或创建上下文失败）"
            }
        } catch (t: Throwable) {
            result["gpuRenderer"] = "GPU 型号需要 OpenGL/EGL 上下文；创建临时上下文失败：${t.message}"
        }

        // The note carries the failure reason, or a generic hint when the renderer was read.
        GpuInfo(renderer, result["gpuRenderer"] as? String ?: "best-effort 获取 renderer")
    }
}
