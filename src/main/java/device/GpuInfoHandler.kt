package device

import android.os.Build
import app.log.Logger3
import pb.B_2

/**
 * kind selects behavior: 0 persists GPU info, 1 resolves a qb entry, others log a throwable.
 */
class GpuInfoHandler(val kind:Int) : (Any) -> Any {
    override fun invoke(arg: Any): Any {
        when(this.kind){
            0->{

                    val info = arg as KvUtils.GpuInfo
                    val prefs = KvUtils
                    runCatching {
                        val r = info.renderer?.takeIf { it.isNotBlank() }
                        // Fingerprint and renderer are saved or removed together so they stay
                        // consistent.
                        if (r != null) {
                            prefs.saveString("device_info_gpu_info_fp_v1", Build.FINGERPRINT)
                            prefs.saveString("device_info_gpu_renderer_v1", r)
                        } else {
                            KvUtils.removeKeys("device_info_gpu_renderer_v1", "device_info_gpu_info_fp_v1")
                        }
                    }
                
                return Unit
            }

            1->{

                    val entry = arg as qb.k_2
                    val root: B_2 = qb.i_2.f
                    return qb.i_2.a_2.a(entry.a)
                
            }

            else->{

                    val e = arg as Throwable
                    Logger3.warn("LoginServiceImpl", e.message.toString())
                
                return Unit
            }

        }
    }
}
