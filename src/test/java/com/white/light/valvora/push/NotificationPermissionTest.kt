/*
 * Checks when the app asks for the notification permission and what push status it reports.
 * Robolectric's NotificationManager shadow turns notifications on or off, and PreferenceStore
 * timestamps are backdated to move the throttles. Before each test, stored marks from earlier
 * tests are reset, and stub discover and unlock services are registered so the home screen can
 * build its tabs. Assertions look at requested permissions, PermissionDialog fragments, started
 * settings intents and the backend's push status per device id.
 */
package com.white.light.valvora.push

import android.Manifest
import android.app.NotificationManager
import android.provider.Settings
import androidx.fragment.app.Fragment
import app.network.TestBackend
import app.profile.UnlockAction
import app.service.DiscoverService
import com.white.light.valvora.AppHost
import com.white.light.valvora.AppHost.Companion.waitFor
import com.white.light.valvora.MainActivity
import com.white.light.valvora.device.DeviceIdManager
import kotlinx.coroutines.runBlocking
import locator.ServiceLocator
import notification.NotificationService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import pushcore.PreferenceStore
import java.lang.reflect.Proxy

/** The notification permission: when the app asks for it, and the push status it reports. */
@RunWith(RobolectricTestRunner::class)
class NotificationPermissionTest {
    /** Started first, so the app's API client (made once) points at it. */
    private val server = TestBackend.server
    /**
     * The application Robolectric created for this test.
     */
    private val app = RuntimeEnvironment.getApplication()
    private val service get() = ServiceLocator.get(NotificationService::class.java)!!
    /**
     * One day in milliseconds, 86,400,000, used to backdate stored ask times.
     */
    private val day = 24 * 3600 * 1000L

    /** The discover and profile tabs come with their parts; until then a test-only empty page. */
    @Before
    fun tabPages() {
        // The store lives for the whole run: an earlier test that opened the player left its exit mark,
        // and one that started the home screen after it, the time of its ask.
        PreferenceStore.get().saveBoolean("quit_player", false)
        PreferenceStore.get().saveLong("check_notification_permission", 0)
        // Only services missing from ServiceLocator get a stub, so real registrations are kept.
        // Each stub is a dynamic proxy that returns a new empty Fragment from Fragment-returning
        // methods and null from all other methods.
        listOf(DiscoverService::class.java, UnlockAction::class.java).filter { ServiceLocator.get(it) == null }.forEach { type ->
            @Suppress("UNCHECKED_CAST")
            ServiceLocator.register(type as Class<Any>, Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, _ ->
                if (method.returnType == Fragment::class.java) Fragment() else null
            })
        }
    }

    /**
     * Sets whether the system reports the app's notifications as enabled.
     */
    private fun notificationsEnabled(enabled: Boolean) =
        shadowOf(app.getSystemService(NotificationManager::class.java)).setNotificationsEnabled(enabled)

    /** The home screen after the user left the player: whether it asked for POST_NOTIFICATIONS. */
    private fun homeAsksAfterPlayerExit(): Boolean {
        service.setEnabled(true)
        val home = AppHost.start() as MainActivity
        // lastRequestedPermission is null when nothing was requested, which makes the result
        // false.
        return shadowOf(home).lastRequestedPermission?.requestedPermissions?.contains(Manifest.permission.POST_NOTIFICATIONS) == true
    }

    @Test
    fun homeAsksForThePermissionAfterAPlayerExitAtMostEveryThreeDays() {
        notificationsEnabled(false)
        assertTrue(homeAsksAfterPlayerExit())
        // The second start falls inside the three-day window opened by the first ask, so nothing
        // is requested.
        assertFalse(homeAsksAfterPlayerExit())
        // Backdating the last ask by three days and one second, that is now minus 259,201,000 ms,
        // reopens the window.
        PreferenceStore.get().saveLong("check_notification_permission", System.currentTimeMillis() - 3 * day - 1000)
        assertTrue(homeAsksAfterPlayerExit())
        // Without a player exit the home screen does not ask.
        PreferenceStore.get().saveLong("check_notification_permission", 0)
        assertNull(shadowOf(AppHost.start()).lastRequestedPermission)
    }

    @Test
    fun collectPushDialogShowsAtMostEverySevenDays() {
        notificationsEnabled(false)
        val home = AppHost.start() as MainActivity
        // The first call shows the dialog and returns true. After the negative button dismisses
        // it, calls return false until show_collect_push is backdated past seven days.
        assertTrue(service.showCollectPushPermissionDialog(home, null, null))
        ShadowLooper.idleMainLooper()
        val dialog = home.supportFragmentManager.findFragmentByTag("PermissionDialog")
        assertNotNull(dialog)
        dialog!!.view!!.findViewById<android.view.View>(com.white.light.valvora.R.id.negativeButton).performClick()
        ShadowLooper.idleMainLooper()
        assertFalse(service.showCollectPushPermissionDialog(home, null, null))
        PreferenceStore.get().saveLong("show_collect_push", System.currentTimeMillis() - 7 * day - 1000)
        assertTrue(service.showCollectPushPermissionDialog(home, null, null))
        // Push already on: no dialog.
        notificationsEnabled(true)
        // Resetting the timestamp to 0 isolates the enabled check, so only push being on can block
        // the dialog here.
        PreferenceStore.get().saveLong("show_collect_push", 0)
        assertFalse(service.showCollectPushPermissionDialog(home, null, null))
    }

    @Test
    fun openNotificationWhileOffAsksThenOpensTheSystemSettings() {
        notificationsEnabled(false)
        val home = AppHost.start() as MainActivity
        // With notifications off, this first shows PermissionDialog. Its positive button opens the
        // app's notification settings, and the scene passed in is kept as the go-out scene.
        service.openNotification(home, "sign_in", null)
        ShadowLooper.idleMainLooper()
        val dialog = home.supportFragmentManager.findFragmentByTag("PermissionDialog")!!
        dialog.requireView().findViewById<android.view.View>(com.white.light.valvora.R.id.positiveButton).performClick()
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, shadowOf(home).nextStartedActivity.action)
        assertEquals("sign_in", service.getGoOutScene())
    }

    @Test
    fun homeReportsPushOnThenOnceOnAfterItIsTurnedOff() {
        // The backend keys push status by device id, so the id is awaited before any start.
        val deviceId = runBlocking { DeviceIdManager.getInstance(app).awaitDeviceId() }!!
        notificationsEnabled(true)
        AppHost.start()
        // Each home start reports a status: 1 while notifications are on, then 2 after they are
        // turned off, as the two waits require.
        waitFor { server.backend.pushStatus[deviceId] == 1 }
        notificationsEnabled(false)
        AppHost.start()
        waitFor { server.backend.pushStatus[deviceId] == 2 }
    }
}
