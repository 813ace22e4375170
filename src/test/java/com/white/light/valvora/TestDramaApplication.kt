package com.white.light.valvora

import android.content.ContentProvider
import android.content.pm.PackageManager
import org.robolectric.Robolectric
import org.robolectric.TestLifecycleApplication
import org.robolectric.shadows.ShadowLooper
import java.lang.reflect.Method
import java.net.ServerSocket

/**
 * DramaApplication as Robolectric runs it for every test (it takes Test<name> of the manifest's
 * application): at a test's end the work the app posted to the main thread runs, as it would in
 * the app, before Robolectric clears the main looper for the next test. Objects live for the whole
 * test run (the "process"), so a subscription one of them posts at the first test's app start
 * (ActivityDataManager's login-state one) would otherwise be lost for every later test.
 */
open class TestDramaApplication : DramaApplication(), TestLifecycleApplication {
    init {
        // The backend stand-in's address for this run, a free port, set before the first app start
        // builds the API client (TestBackend starts the stand-in there), so that no test reaches a
        // port another program on the machine holds.
        if (System.getProperty("valvora.base_url") == null) {
            System.setProperty("valvora.base_url", "http://127.0.0.1:${ServerSocket(0).use { it.localPort }}/")
        }
    }

    override fun onCreate() {
        // As Android does at the process start: the manifest's content providers, before the application.
        packageManager.getPackageInfo(packageName, PackageManager.GET_PROVIDERS).providers?.forEach {
            Robolectric.setupContentProvider(Class.forName(it.name).asSubclass(ContentProvider::class.java))
        }
        super.onCreate()
    }

    override fun beforeTest(method: Method) = Unit

    override fun prepareTest(test: Any) = Unit

    override fun afterTest(method: Method) {
        runCatching { ShadowLooper.idleMainLooper() }
    }
}
