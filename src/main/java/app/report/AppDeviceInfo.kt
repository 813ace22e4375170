/*
 * Supplies device identifiers to the analytics SDK's device-info hook: each overridden getter
 * returns null except getAndroidID, which returns DeviceIdManager's utdid2 value when a context is
 * given.
 */
package app.report

import android.content.Context
import com.quick.qt.commonsdk.DefaultDeviceInfo
import com.white.light.valvora.device.DeviceIdManager

class AppDeviceInfo : DefaultDeviceInfo() {
    override fun getGaid(context: Context?) = null

    override fun getImei(context: Context?) = null

    override fun getSerial() = null

    override fun getImsi(context: Context?) = null

    override fun getMCCMNC(context: Context?) = null

    override fun getWifiMac(context: Context?) = null

    override fun getAndroidID(context: Context?): String? = context?.let { DeviceIdManager.getUtdid2() }

    override fun getOaid(context: Context?): String? {
        return null
    }
}
