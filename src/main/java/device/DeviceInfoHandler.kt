/*
 * Callback whose behavior depends on kind. Kind 0 saves CPU info, kind 1 only casts its argument
 * to String, and any other kind logs a throwable. Every branch returns Unit.
 */
package device

import android.os.Build
import device.DeviceInfoHelper as KvUtils
import app.log.Logger3

class DeviceInfoHandler(val kind:Int) : (Any) -> Any {
    override fun invoke(arg: Any): Any {
        when(this.kind){
            0->{

                    val info = arg as KvUtils.CpuInfo
                    val prefs = KvUtils
                    // runCatching swallows any failure while saving. A blank model is saved as
                    // null, and a null max frequency removes the stored key.
                    runCatching {
                        prefs.saveString("device_info_cpu_info_fp_v1", Build.FINGERPRINT)
                        prefs.saveString("device_info_cpu_model_v1", info.model?.takeIf { it.isNotBlank() })
                        val f = info.maxFreqHz
                        if (f == null) KvUtils.removeKeys("device_info_cpu_max_freq_hz_v1") else prefs.saveLong("device_info_cpu_max_freq_hz_v1", f)
                    }
                
                return Unit
            }

            1->{

                    val v = arg as String
                
                return Unit
            }

            else->{

                    val e = arg as Throwable
                    Logger3.e("admob_pk", "reportRevenue failed: ${e.message}")
                
                return Unit
            }

        }
    }
}
