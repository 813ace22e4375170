package com.white.light.valvora.device

import android.provider.Settings
import com.white.light.valvora.TestDramaApplication
import device.SimpleConfigStore
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import startup.InitTask

/** The device id: derived from the Android ID, or a kept random backup id when the Android ID is unusable. */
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

    private fun deviceIdFor(androidId: String): String? {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, androidId)
        val manager = DeviceIdManager(app)
        runBlocking { manager.ensureDeviceId() }
        return manager.getDeviceId()
    }

    @Test
    fun deviceIdIsTheSaltedHmacOfTheAndroidId() {
        // HMAC-SHA256 keyed with the app's salt, first 32 hex chars.
        assertEquals("dda1c54bd77a19495c6d7df95e9079de", deviceIdFor("0123456789abcdef"))
    }

    @Test
    fun knownBadAndroidIdGivesABackupId() {
        val id = deviceIdFor("9774d56d682e549c")!!
        assertTrue(id, id.matches(Regex("backup_[0-9a-f]{16}")))
    }
}
