/*
 * Drives DeviceIdManager with a chosen Android ID. managerFor writes Settings.Secure before each
 * construction, so every manager sees that value, and the shared SimpleConfigStore is cleared
 * before each test so ids kept by earlier tests cannot leak in. The tests cover the id derived
 * from a usable Android ID, the persisted backup id for a rejected one, and registration, which
 * replaces the local id with the backend's answer and keeps it for the next start.
 */
package com.white.light.valvora.device

import android.provider.Settings
import app.network.TestBackend
import com.white.light.valvora.TestDramaApplication
import device.SimpleConfigStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import startup.InitTask

/**
 * The device id: this device's own id derived from the Android ID (a kept random backup id when the
 * Android ID is unusable), registered with the backend, which answers the device id the app uses.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = DeviceIdManagerTest.App::class)
class DeviceIdManagerTest {
    /** No startup tasks: the test's manager is the only one writing the device id. */
    class App : TestDramaApplication() {
        override fun startupTasks(): List<InitTask> = listOf()
    }

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun clearStore() = SimpleConfigStore().clear()

    private fun managerFor(androidId: String): DeviceIdManager {
        // The value is written before the constructor runs, so the new manager reads this Android
        // ID.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, androidId)
        return DeviceIdManager(app)
    }

    @Test
    fun ownIdIsTheSaltedHmacOfTheAndroidId() {
        // HMAC-SHA256 keyed with the app's salt, first 32 hex chars.
        assertEquals("dda1c54bd77a19495c6d7df95e9079de", DeviceIdManager.resolveDeviceId(managerFor("0123456789abcdef")))
    }

    @Test
    fun knownBadAndroidIdGivesAKeptBackupId() {
        // A backup id is backup_ followed by 16 hex characters. A second manager with the same
        // rejected ID returns the same string, which shows the backup is kept rather than
        // regenerated.
        val id = DeviceIdManager.resolveDeviceId(managerFor("9774d56d682e549c"))
        assertTrue(id, id.matches(Regex("backup_[0-9a-f]{16}")))
        assertEquals(id, DeviceIdManager.resolveDeviceId(managerFor("9774d56d682e549c")))
    }

    @Test
    fun registrationKeepsTheIdTheBackendAnswers() {
        val server = TestBackend.server
        val manager = managerFor("0123456789abcdef")
        // Requests that earlier tests left running may still come in: only this test's count.
        server.requests.clear()
        runBlocking { manager.ensureDeviceId() }
        val id = manager.getDeviceId()!!
        // The stored id differs from the locally derived hash, so getDeviceId returns the
        // backend's answer.
        assertNotEquals("dda1c54bd77a19495c6d7df95e9079de", id)
        assertTrue("POST device/register/v1" in server.requests)
        // syncPending is false once registration has completed, so nothing is left pending.
        assertFalse(manager.syncPending)
        // The next start reads the same id back.
        assertEquals(id, runBlocking { managerFor("0123456789abcdef").awaitDeviceId() })
    }
}
