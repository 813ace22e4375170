/*
 * Configures and starts the APM SDK as a background startup task with no dependencies. It adds the
 * crash analysis, remote log and performance components, caps the remote log file size at 30, sets
 * the channel and turns debug off. Once the options are built, it hooks the network monitor's
 * logging into NetworkLogAdapter. It then calls preStart with those options, followed by start.
 */
package com.white.light.valvora.apm

import android.app.Application
import android.content.Context
import com.alibaba.sdk.android.networkmonitor.NetworkMonitorManager
import com.aliyun.emas.apm.Apm
import com.aliyun.emas.apm.ApmOptions
import com.aliyun.emas.apm.crash.ApmCrashAnalysisComponent
import com.aliyun.emas.apm.performance.ApmPerformanceComponent
import com.aliyun.emas.apm.remote.log.ApmRemoteLogComponent
import com.aliyun.emas.apm.remote.log.RemoteLogOptions
import locator.ServiceLocator
import services.AppServices
import startup.InitTask

class ApmInitTask : InitTask {

    override fun name(): String = super.name()

    override fun dependencies(): List<Class<out InitTask>> {
        return emptyList()
    }

    override fun waitOnMainThread(): Boolean = false

    override fun timeout(): Long = 5000

    override fun runOnUIThread(): Boolean = false

    /**
     * The cast assumes the context passed in is the Application, and fails with ClassCastException
     * for any other context.
     */
    override fun run(context: Context) {
        val optionsBuilder = ApmOptions.Builder()
            .setApplication(context as Application)
            .setAppKey("YOUR_APP_KEY")
            .setAppSecret("YOUR_APP_SECRET")
            .setAppRsaSecret("YOUR_APP_RSA_SECRET")

            // 崩溃检测
            .addComponent(ApmCrashAnalysisComponent::class.java)
            // 远程日志
            .addComponent(ApmRemoteLogComponent::class.java)
            .addProductOptions(RemoteLogOptions.Builder()
                .setRemoteLogFileMaxSize(30).build()
            )
            .addComponent(ApmPerformanceComponent::class.java)

        // 渠道配置
        val channel = ServiceLocator.get(AppServices::class.java)?.let { "GooglePlay" } ?: ""
        // The channel is "GooglePlay" when ServiceLocator returns an AppServices, and an empty
        // string when it returns null.
        optionsBuilder.setChannel(channel)

        // 调试开关
        ServiceLocator.get(AppServices::class.java)
        optionsBuilder.openDebug(false)

        val options = optionsBuilder.build()
        NetworkMonitorManager.getInstance().addLogger(NetworkLogAdapter())
        // preStart receives the built options and must run before start.
        Apm.preStart(options)

        Apm.start()
    }

}
