package com.white.light.valvora

import android.content.Context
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
        // The host has no platform credential service (Robolectric's answers no request), as a
        // device whose Credential Manager is off: androidx.credentials then takes the provider
        // that the manifest names, the Google credential stand-in.
        ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)
    }

    override fun beforeTest(method: Method) = Unit

    override fun prepareTest(test: Any) = Unit

    override fun afterTest(method: Method) {
        runCatching { ShadowLooper.idleMainLooper() }
    }
}
