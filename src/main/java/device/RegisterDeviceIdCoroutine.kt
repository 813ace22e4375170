/*
 * Registers the device with the backend and records the device id it returns. It gathers the
 * resolved id, a cached value, an install sequence id, CPU and GPU info, screen size, carrier
 * data, RAM and storage, and sends one DeviceRegisterRequest. A non-empty device id is saved on
 * the manager under its lock, then deviceIdState is completed. An empty response or any exception
 * goes to DeviceIdManager.onRegisterFailed with the start time.
 */
package device

import api.DeviceApi
import app.clipboard.CacheStore
import com.white.light.valvora.device.DeviceIdManager
import com.white.light.valvora.device.model.DeviceRegisterData
import com.white.light.valvora.device.model.DeviceRegisterRequest
import com.white.light.valvora.network.ApiResponse
import app.paywall.handlers.ServiceResolver as StoredValueFunction
import carrier.CarrierRegion as DeviceInfoUtils
import device.DeviceInfoHelper as KvUtils
import device.SingletonProvider as CacheReader
import device.CpuInfoProvider as StoredInfoReader
import device.DefaultProvider as GpuInfoGetter
import app.log.Logger3
import app.network.ApiClients
import app.network.ClientRegistry
import app.report.ReportUtil as GlobalParams

class RegisterDeviceIdCoroutine(private val manager: DeviceIdManager) {
    suspend operator fun invoke() {
        // startTime is used for the duration log and is passed to onRegisterFailed on every
        // failure path.
        val startTime = System.currentTimeMillis()
        try {
            val androidId = DeviceIdManager.resolveDeviceId(manager)
            val cachedValue = CacheStore.load()
            val prefs = manager.prefs
            var installSeqId = prefs.getString("install_seq_id", null)
            // The install id is created only when none is stored. It is the current time in
            // milliseconds as a string, saved so later runs reuse it, and the first launch also
            // records an attribute.
            if (installSeqId == null) {
                val params = GlobalParams.attributes
                GlobalParams.putAttribute("first_launch", "tab_enter_type")
                installSeqId = System.currentTimeMillis().toString()
                prefs.saveString("install_seq_id", installSeqId)
            }
            val gaid = manager.readAndroidId()
            // Passes the pieces awaitWithFallback combines. PendingInfoSetter puts the result in
            // cpuInfoCache, ioMutex guards the call, and DeviceInfoHandler(0) saves the CPU info
            // to storage.
            val cpuInfo = KvUtils.awaitWithFallback<KvUtils.CpuInfo>(
                CacheReader(0) as () -> KvUtils.CpuInfo?,
                PendingInfoSetter(),
                KvUtils.ioMutex,
                StoredInfoReader(0) as () -> KvUtils.CpuInfo?,
                ::getCpuInfo,
                DeviceInfoHandler(0)
            )

            // Reuse the API service cached per base url, creating it on first use
            val config = ApiClients.defaultConfig
            val serviceKey = config.baseUrl + "_" + DeviceApi::class.java.name
            val services = ClientRegistry.services
            var service = services[serviceKey] as? DeviceApi
            if (service == null) {
                service = ClientRegistry.getClient(config).create(DeviceApi::class.java)
                services[serviceKey] = service
            }

            val resources = manager.context.resources
            val widthPixels = resources.displayMetrics.widthPixels
            val heightPixels = resources.displayMetrics.heightPixels
            // Width 1080 and height 2400 give "1080x2400".
            val resolution = Pair(widthPixels, heightPixels).toList().joinToString("x")
            val carrier = DeviceInfoUtils.getNetworkCountry(manager.context).first
            val country = DeviceInfoUtils.getCarrierCountry(manager.context).first
            val networkType = DeviceInfoUtils.getNetworkOperatorCode(manager.context)
            val cpuModel = cpuInfo.model
            val cpuMaxFreqHz = cpuInfo.maxFreqHz
            // Same pattern as CPU info. GpuInfoSetter fills gpuInfoCache, stateMutex guards the
            // call, and GpuInfoHandler(0) saves the renderer.
            val gpuInfo = KvUtils.awaitWithFallback<KvUtils.GpuInfo>(
                GpuInfoGetter() as () -> KvUtils.GpuInfo?,
                GpuInfoSetter(),
                KvUtils.stateMutex,
                StoredValueFunction(1) as () -> KvUtils.GpuInfo?,
                KvUtils::getGpuInfo,
                GpuInfoHandler(0)
            )
            val gpuRenderer = gpuInfo.renderer
            val totalMemory = KvUtils.getRamInfo(manager.context).totalBytes
            val totalStorage = KvUtils.getStorageInfo(manager.context).totalBytes
            val request = DeviceRegisterRequest(
                androidId,
                gaid,
                cachedValue,
                installSeqId,
                resolution,
                carrier,
                country,
                networkType,
                cpuModel,
                cpuMaxFreqHz,
                gpuRenderer,
                totalMemory,
                totalStorage
            )
            val response: ApiResponse<DeviceRegisterData> = service.register(request)
            val data = response.data
            val deviceId = data?.deviceId
            // Success needs a non-null, non-empty device id. An empty string counts as failure.
            if (!deviceId.isNullOrEmpty()) {
                // Holding manager.lock, the id, the registered flag and the cache write all change
                // before deviceIdState completes.
                synchronized(manager.lock) {
                    manager.currentDeviceId = response.data!!.deviceId
                    manager.registered = true
                    val cachedDeviceId = manager.getCachedDeviceId()
                    // Writes and logs cached_device_id only when it differs from the new id.
                    if (cachedDeviceId != manager.currentDeviceId) {
                        val newDeviceId = manager.currentDeviceId
                        manager.prefs.saveString("cached_device_id", newDeviceId)
                        Logger3.d("DeviceId", 12, "cacheDeviceId: $newDeviceId", false)
                    }
                    manager.deviceIdState.complete(response.data!!.deviceId)
                }
            } else {
                DeviceIdManager.onRegisterFailed(
                    manager,
                    Exception("request success but device id is null\uff0ccode:" + response.code + " msg:" + response.message),
                    startTime
                )
            }
            // Reached after both branches of the id check.
            Logger3.d(
                "DeviceId",
                12,
                "get did success from:" + startTime + " duration: " + (System.currentTimeMillis() - startTime),
                false
            )
        } catch (e: Exception) {
            // Any exception from any earlier step, including the network call, is reported here
            // with the start time.
            DeviceIdManager.onRegisterFailed(manager, e, startTime)
        }
    }
}
