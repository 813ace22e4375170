/*
 * Builds a CPU description off the main thread from a SoC model and a maximum clock, each with its
 * own fallback chain. It also records in a notes map why a value came out null. The model comes
 * from Build.SOC_MODEL on Android 12 and later, and otherwise, or when that is blank, from the
 * first matching key line in /proc/cpuinfo. The clock comes from the first readable cpufreq file
 * for cpu0 or policy0.
 */
package device

import android.os.Build
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Runs on Dispatchers.IO because it reads procfs and sysfs files, so callers may suspend from any
 * dispatcher.
 */
suspend fun getCpuInfo(): DeviceInfoHelper.CpuInfo {
    return withContext(Dispatchers.IO) {
        val notes = mutableMapOf<String, String>()
        val model =
            when {
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> {
                    Build.SOC_MODEL.takeIf { it.isNotBlank() }.also {
                        if (it == null) notes["cpuModel"] = "Build.SOC_MODEL 为空（依赖厂商/系统填充），回退解析 /proc/cpuinfo"
                    }
                }

                else -> {
                    notes["cpuModel"] = "低于 Android 12：无官方 SoC 型号字段，尝试解析 /proc/cpuinfo"
                    null
                }
            } ?: run {
                val cpuInfoFile = File("/proc/cpuinfo")
                val keys =
                    listOf(
                        "Hardware",
                        "model name",
                        "Processor",
                        "CPU implementer"
                    )
                runCatching {
                    if (!cpuInfoFile.exists() || !cpuInfoFile.canRead()) {
                        null
                    } else {
                        // The first line whose key matches any entry wins, in file order rather
                        // than list order; e.g. "Processor\t: AArch64 Processor rev 4" yields
                        // "AArch64 Processor rev 4". Lines with no colon, or a colon at index 0,
                        // are skipped.
                        cpuInfoFile.useLines { lines ->
                            lines.firstNotNullOfOrNull { line ->
                                val idx = line.indexOf(':')
                                if (idx <= 0) return@firstNotNullOfOrNull null
                                val k = line.substring(0, idx).trim()
                                if (!keys.any { it.equals(k, ignoreCase = true) }) return@firstNotNullOfOrNull null
                                val v = line.substring(idx + 1).trim()
                                v.takeIf { it.isNotBlank() }
                            }
                        }
                    }
                }.getOrElse { null }.also {
                    if (it == null) notes["cpuModel"] = "无法从 /proc/cpuinfo 解析到 CPU 信息（可能被系统裁剪/权限限制/字段不匹配）"
                }
            }

        val cpuMaxFreqHz =
            run {
                val candidates =
                    listOf(
                        "/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq",
                        "/sys/devices/system/cpu/cpu0/cpufreq/scaling_max_freq",
                        "/sys/devices/system/cpu/cpufreq/policy0/cpuinfo_max_freq",
                        "/sys/devices/system/cpu/cpufreq/policy0/scaling_max_freq"
                    )
                // Candidates are tried in order, and a missing, unreadable, throwing or
                // non-numeric file falls through to the next. A reading of 1800000 kHz becomes
                // 1800000000 Hz, while zero or a negative value gives null plus a note.
                val value =
                    candidates.firstNotNullOfOrNull { p ->
                        runCatching {
                            File(p).takeIf { it.exists() && it.canRead() }?.readText()?.trim()?.toLongOrNull()
                        }.getOrNull()
                    }
                // sysfs reports kHz
                value?.takeIf { it > 0L }?.let { it * 1000L } ?: run {
                    notes["cpuMaxFreqHz"] = "Android 无公开 API；sysfs 不存在/不可读/返回无效值（不同内核/ROM 实现差异大）"
                    null
                }
            }

        DeviceInfoHelper.CpuInfo(
            model,
            cpuMaxFreqHz,
            notes
        )
    }
}
