/*
 * Saves GPU info or logs a failure, depending on kind, and always returns Unit.
 */
package device

import android.os.Build
import app.log.Logger3
import device.DeviceInfoHelper as KvUtils

/**
 * kind selects behavior: 0 persists GPU info, others log a throwable.
 */
class GpuInfoHandler(val kind:Int) : (Any) -> Any {
    override fun invoke(arg: Any): Any {
        when(this.kind){
            0->{

                    val info = arg as KvUtils.GpuInfo
                    val prefs = KvUtils
                    // Exceptions here are swallowed. A null or blank renderer removes both the
                    // renderer and fingerprint keys, so this path never leaves a fingerprint saved
                    // without a renderer.
                    runCatching {
                        val r = info.renderer?.takeIf { it.isNotBlank() }
                        if (r != null) {
                            prefs.saveString("device_info_gpu_info_fp_v1", Build.FINGERPRINT)
                            prefs.saveString("device_info_gpu_renderer_v1", r)
                        } else {
                            KvUtils.removeKeys("device_info_gpu_renderer_v1", "device_info_gpu_info_fp_v1")
                        }
                    }
                
                return Unit
            }

            else->{

                    val e = arg as Throwable
                    // Logs "null" when the throwable has no message.
                    Logger3.warn("LoginServiceImpl", e.message.toString())
                
                return Unit
            }

        }
    }
}
