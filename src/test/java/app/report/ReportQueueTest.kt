/*
 * Starts the app as TestDramaApplication with no startup tasks, clears the stored config and the
 * DeviceIdManager singleton, and reports an event while no device id exists. It then polls AppLog
 * until the event arrives. It checks that AppLog and QtTrackAgent each got the event once,
 * carrying the device id the manager ends up holding and the original drama_id.
 */
package app.report

import com.bytedance.applog.AppLog
import com.quick.qt.analytics.QtTrackAgent
import com.white.light.valvora.TestDramaApplication
import com.white.light.valvora.device.DeviceIdManager
import kvstore.KvManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import startup.InitTask

/** Events reported before the device id exists wait in ReportUtil's queue and go out once it does. */
@RunWith(RobolectricTestRunner::class)
@Config(application = ReportQueueTest.App::class)
class ReportQueueTest {
    /** The app without its startup tasks, none of which may make the device id first. */
    class App : TestDramaApplication() {
        override fun startupTasks(): List<InitTask> = emptyList()
    }

    @Test
    fun eventReportedBeforeTheDeviceIdIsSentWithItOnceReady() {
        // A fresh install: no stored id and no manager yet (an earlier test in this JVM left both).
        KvManager.getInstance(KvManager.KvKey.SIMPLE_CONFIG).kv.clearAll()
        // Clears the private static instance by reflection, so getInstance builds a new manager
        // over the cleared store.
        DeviceIdManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val ids = DeviceIdManager.getInstance(RuntimeEnvironment.getApplication())
        // Precondition: the report below must happen before any device id exists.
        assertNull(ids.getDeviceId())

        ReportUtil.report("test_before_did", mapOf("drama_id" to "d1"))

        val deadline = System.currentTimeMillis() + 5000
        // Polls every 20 ms for up to 5 s; single() below fails if the event never came or came
        // twice.
        while (AppLog.getEvents("test_before_did").isEmpty() && System.currentTimeMillis() < deadline) Thread.sleep(20)
        val sent = AppLog.getEvents("test_before_did").single()
        assertEquals(ids.getDeviceId(), sent.getString("device_id"))
        assertEquals("d1", sent.getString("drama_id"))
        // QtTrackAgent receives the same event with the same id.
        assertEquals(ids.getDeviceId(), QtTrackAgent.getEvents("test_before_did").single()["device_id"])
    }
}
