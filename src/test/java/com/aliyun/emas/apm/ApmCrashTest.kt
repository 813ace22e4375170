/*
 * Checks two parts of the APM that the app's startup brings up. The crash test polls up to 5 s for
 * ApmCrashAnalysis to exist. It then hands an exception to the default uncaught handler as if
 * thread worker-7 had died, and reads the JSON report back from the analysis report directory. The
 * lifecycle test starts the app through AppHost and reads AppLifecycleSubject's activity count and
 * background flag.
 */
package com.aliyun.emas.apm

import com.aliyun.emas.apm.crash.ApmCrashAnalysis
import com.aliyun.emas.apm.lifecycle.AppLifecycleSubject
import com.white.light.valvora.AppHost
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The APM started by the app's ApmInitTask catches an uncaught exception and writes it for upload; it sees the start come to the foreground. */
@RunWith(RobolectricTestRunner::class)
class ApmCrashTest {
    @Test
    fun uncaughtExceptionIsWrittenAsACrashReport() {
        val deadline = System.currentTimeMillis() + 5000
        var analysis: ApmCrashAnalysis? = null
        while (analysis == null && System.currentTimeMillis() < deadline) {
            // Until the instance is available, getInstance can throw or give nothing; either way
            // the loop sleeps 20 ms and tries again.
            analysis = runCatching { ApmCrashAnalysis.getInstance() }.getOrNull() ?: null.also { Thread.sleep(20) }
        }

        // Called directly on the test thread; the report still names the thread passed in,
        // worker-7.
        Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread("worker-7"), IllegalStateException("boom"))

        // The report directory is the process's: another thread's crash of an earlier test may lie there too.
        val report = analysis!!.reportDir.listFiles()!!.single { it.name.startsWith("crash_") && "\"worker-7\"" in it.readText() }
        val json = JSONObject(report.readText())
        assertEquals("crash", json.getString("eventId"))
        // The report carries the current APM session id.
        assertEquals(ApmContext.getApmSession().sessionId, json.getString("sessionId"))
        val payload = json.getJSONObject("payload")
        assertEquals("java.lang.IllegalStateException", payload.getString("type"))
        assertEquals("boom", payload.getString("message"))
        assertEquals("worker-7", payload.getString("thread"))
        // The stack includes this test class because the exception was created here.
        assertTrue(payload.getString("stack").contains("ApmCrashTest"))
    }

    @Test
    fun startComesToTheForegroundInTheApmLifecycle() {
        val subject = AppLifecycleSubject.getInstance()
        // Read before the start, so any increase comes from the activity AppHost starts.
        val started = subject.totalActivityCount
        AppHost.start()
        assertTrue(subject.totalActivityCount > started)
        assertFalse(subject.isBackground)
    }
}
