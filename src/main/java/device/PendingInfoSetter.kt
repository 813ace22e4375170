/*
 * Stores the given CPU info in KvUtils.cpuInfoCache, replacing any earlier value.
 */
package device

import device.DeviceInfoHelper as KvUtils

class PendingInfoSetter : (KvUtils.CpuInfo) -> Unit {
    override fun invoke(it: KvUtils.CpuInfo) {
        KvUtils.cpuInfoCache = it
    }
}
