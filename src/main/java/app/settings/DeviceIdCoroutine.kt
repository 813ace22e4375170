/*
 * Exposes the device id lookup as a suspend call, so callers write deviceIdCoroutine().
 */
package app.settings

import com.white.light.valvora.device.DeviceIdManager

class DeviceIdCoroutine(private val device: DeviceIdManager) {

    suspend operator fun invoke(): String? {
        return device.getDeviceId()
    }
}
