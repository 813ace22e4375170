/*
 * Wraps DramaApplication for every Robolectric test. Its initializer picks a free local port for
 * the API base URL and marks the platform credential service unavailable. onCreate resets the
 * run-wide ProcessLifecycleOwner and installs the manifest's content providers before the real
 * start. The TestLifecycleApplication hooks wait for AppHost.settle before each test and drain the
 * main looper after it.
 */
package com.white.light.valvora

import android.content.ContentProvider
import android.content.Context
import android.content.pm.PackageManager
import androidx.arch.core.internal.FastSafeIterableMap
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import app.network.TestBackend
import org.robolectric.Robolectric
import org.robolectric.TestLifecycleApplication
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowServiceManager
import java.lang.reflect.Method
import java.net.ServerSocket

/**
 * DramaApplication as Robolectric runs it for every test (it takes Test<name> of the manifest's
 * application): at a test's end the work the app posted to the main thread runs, as it would in
 * the app, before Robolectric clears the main looper for the next test. Objects live for the whole
 * test run (the "process"), so a subscription one of them posts at the first test's app start
 * (ActivityDataManager's login-state one) would otherwise be lost for every later test. A test
 * begins once the start has settled (AppHost.settle), as a user acts on a device.
 */
open class TestDramaApplication : DramaApplication(), TestLifecycleApplication {
    init {
        // The backend stand-in's address for this run, a free port, set before the first app start
        // builds the API client (TestBackend starts the stand-in there), so that no test reaches a
        // port another program on the machine holds.
        if (System.getProperty("valvora.base_url") == null) {
            // Binding port 0 lets the OS pick a free port; use closes the socket again so
            // TestBackend can bind that port itself.
            System.setProperty("valvora.base_url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        }
        // The host has no platform credential service (Robolectric's answers no request), as a
        // device whose Credential Manager is off: androidx.credentials then takes the provider
        // that the manifest names, the Google credential stand-in.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
    }

    override fun onCreate() {
        // The backend stand-in is up before the app starts, as the app's server is for a device; a test
        // class of another sandbox (@GraphicsMode) finds the run's stand-in there and reaches that one.
        runCatching { TestBackend.server }
        // A process of its own, as each app start has on Android: ProcessLifecycleOwner, one for the
        // whole test run, forgets the activities that earlier tests left started and their apps' observers.
        val owner = ProcessLifecycleOwner.get()
        // The counters are zeroed and both "sent" flags set true, as in a process with no started
        // activity. The first activity of this test then moves the process lifecycle to started
        // and resumed again. A renamed field in the lifecycle library makes getDeclaredField throw
        // NoSuchFieldException.
        mapOf("mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true).forEach { (name, value) ->
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(owner, value)
        }
        // A new, empty observer map drops the observers that earlier tests' applications
        // registered on the process lifecycle.
        LifecycleRegistry::class.java.getDeclaredField("mObserverMap").apply { isAccessible = true }.set(owner.lifecycle, FastSafeIterableMap<Any, Any>())
        // As Android does at the process start: the manifest's content providers, before the application.
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java))
        }
        // Called last, so the providers exist before DramaApplication's own start, as on Android.
        super.onCreate()
    }

    override fun beforeTest(method: Method) = Unit

    /**
     * prepareTest runs before each test body, so every test starts after the startup refreshes
     * have answered.
     */
    override fun prepareTest(test: Any) = AppHost.settle()

    override fun afterTest(method: Method) {
        // runCatching keeps a failure while draining or settling, such as settle's assertion after
        // 15 s, from failing a test that has already finished.
        runCatching { ShadowLooper.idleMainLooper(); AppHost.settle() }
    }
}
