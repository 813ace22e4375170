/*
 * Checks the app's startup order in two ways. Sorting the reversed task list must still put
 * GaidInitTask before DeviceInitTask. The "Startup" log must show DeviceInitTask finishing before
 * TokenRefreshTask, with no refresh failure. It also checks that launching an activity fires the
 * foreground startup request along with its process-start token refresh.
 */
package com.white.light.valvora

import com.white.light.valvora.attribution.GaidInitTask
import com.white.light.valvora.device.DeviceInitTask
import com.white.light.valvora.startup.StartupAdapterFactory
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog

/** The app's own startup tasks run after the tasks they depend on, whatever order the list has; the start refreshes the session. */
@RunWith(RobolectricTestRunner::class)
class StartupTasksTest {
    @Test
    fun deviceIdTaskRunsAfterTheGaidTask() {
        val app = RuntimeEnvironment.getApplication() as DramaApplication
        // The list is reversed, so a sort that just kept the input order would fail.
        val order: List<Class<*>> = StartupAdapterFactory.sort(app.startupTasks().reversed()).map { it.javaClass }
        // The range is empty when DeviceInitTask is missing, and -1 lies outside it when
        // GaidInitTask is missing, so either absence fails.
        assertTrue(order.indexOf(GaidInitTask::class.java) in 0 until order.indexOf(DeviceInitTask::class.java))
    }

    @Test
    fun startRefreshesTheSessionTokenOnceTheDeviceIdIsReady() {
        AppHost.waitFor { ShadowLog.getLogsForTag("Startup").any { it.msg.startsWith("TokenRefreshTask done") } }
        val done = ShadowLog.getLogsForTag("Startup").map { it.msg }
        // indexOfFirst gives -1 when a line is absent, so a missing DeviceInitTask line fails, and
        // so does one logged after the refresh.
        assertTrue(done.toString(), done.indexOfFirst { it.startsWith("DeviceInitTask done") } in 0 until done.indexOfFirst { it.startsWith("TokenRefreshTask done") })
        assertTrue(done.toString(), done.none { it.startsWith("TokenRefreshTask failed") })
    }

    @Test
    fun processForegroundRunsTheForegroundStartAndItsTokenRefresh() {
        // The foreground request follows activity start; its refresh log may arrive later, so it
        // is waited for.
        AppHost.start()
        AppHost.waitFor { ShadowLog.getLogsForTag("login-event-flow").any { it.msg == "refreshToken from: app_process_on_start" } }
        assertTrue(ShadowLog.getLogsForTag("ForegroundStartupReq").any { it.msg == "foreground startup request triggered" })
    }
}
