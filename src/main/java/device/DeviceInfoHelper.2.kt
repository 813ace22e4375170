package device

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

object DeviceInfoHelper {
    data class GpuInfo(val renderer: String?, val note: String)

    /**
     * Runs on Dispatchers.IO because reading the renderer may create a temporary GL context, which
     * blocks.
     */
    suspend fun getGpuInfo(): GpuInfo = withContext(Dispatchers.IO) {
        val result = mutableMapOf<String, Any?>()
        var renderer: String? = null
        try {
            val gpuRenderer = getGpuRenderer()
            if (!gpuRenderer.isNullOrBlank()) {
                renderer = gpuRenderer
            } else {
                // A blank renderer leaves renderer null and records why.
                result["gpuRenderer"] = "glGetString(GL_RENDERER) 返回空（可能 EGL/驱动不支持或创建上下文失败）"
            }
        } catch (t: Throwable) {
            result["gpuRenderer"] = "GPU 型号需要 OpenGL/EGL 上下文；创建临时上下文失败：${t.message}"
        }

        // The note carries the failure reason, or a generic hint when the renderer was read.
        GpuInfo(renderer, result["gpuRenderer"] as? String ?: "best-effort 获取 renderer")
    }
}
