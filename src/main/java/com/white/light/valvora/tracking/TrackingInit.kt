/*
 * Configures the QtConfigure SDK at startup on the UI thread without making startup wait on the
 * main thread. It sets a custom domain and a device-info provider, then calls preInit followed by
 * init with the same key and channel.
 */
package com.white.light.valvora.tracking

import android.content.Context
import app.report.AppDeviceInfo
import com.quick.qt.commonsdk.QtConfigure
import locator.ServiceLocator
import startup.InitTask
import services.AppServices

class TrackingInit : InitTask {

    override fun name(): String {
        return super.name()
    }

    override fun dependencies(): List<Class<out InitTask>> {
        return emptyList()
    }

    override fun waitOnMainThread(): Boolean = false

    override fun runOnUIThread(): Boolean = true

    override fun timeout(): Long = 5000

    override fun run(context: Context) {
        QtConfigure.setCustomDomain("https://priravex-qlc-ap-southeast-1.aliyuncs.com",null)

        val configureService = ServiceLocator.get(AppServices::class.java)

        // The channel is "GooglePlay" only when ServiceLocator returns a non-null AppServices;
        // otherwise null goes to both preInit and init.
        val channel = if(ServiceLocator.get(AppServices::class.java)!= null) "GooglePlay" else null

        val appDeviceInfo = AppDeviceInfo()

        QtConfigure.setDeviceInfo(appDeviceInfo)

        QtConfigure.preInit(context, "YOUR_QT_APP_KEY", channel)

        QtConfigure.init(context, "YOUR_QT_APP_KEY", channel, 1, "")
    }
}
