/*
 * Stores the given GPU info in KvUtils.gpuInfoCache, replacing any earlier value.
 */
package device

import device.DeviceInfoHelper as KvUtils

class GpuInfoSetter : (KvUtils.GpuInfo) -> Unit {
    override fun invoke(it: KvUtils.GpuInfo) {
        KvUtils.gpuInfoCache = it
    }
}
