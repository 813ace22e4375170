package com.white.light.valvora.push

import android.app.NotificationManager
import app.login.impl.LoginService
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
import com.alibaba.sdk.android.push.register.GcmRegister
import com.white.light.popkon.deeplink.DeepLinkActivity
import com.white.light.popkon.deeplink.ProductActivity
import com.white.light.valvora.AppHost
import com.white.light.valvora.AppHost.Companion.waitFor
import locator.ServiceLocator
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Push: the start registers the device with the push service, and an opened push routes its link. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun startRegistersWithThePushServiceAndBindsTheAccount() {
        val push = PushServiceFactory.getCloudPushService() as PushServiceFactory.StandInPushService
        val notifications = app.getSystemService(NotificationManager::class.java)
        // Registration runs asynchronously during start, so the test polls until both the channel
        // and the bound account exist.
        waitFor { notifications.getNotificationChannel("Valvora") != null && push.account != null }
        assertNotNull(push.deviceId)
        // No user is logged in at the first start: the fallback account is bound.
        assertEquals(ServiceLocator.get(LoginService::class.java)?.getUserId() ?: "unknow_account", push.account)
        assertEquals("YOUR_FCM_SENDER_ID", GcmRegister.getRegistration()[0])
        assertEquals("Notifications", notifications.getNotificationChannel("Valvora").name)
    }

    @Test
    fun openedPushOpensTheScreenOfItsJumpUrl() {
        // The push payload is JSON whose jump_url the app routes; the 42 in it must arrive as the
        // id extra.
        PushServiceFactory.openNotification(app, "New episode", "Watch now", """{"jump_url":"valvora://products/42"}""")
        ShadowLooper.idleMainLooper()
        // The app starts the deep-link entry rather than the product screen directly, so starting
        // that intent follows the routing; module_name push_popup marks the push as the source.
        val next = shadowOf(app).nextStartedActivity
        assertEquals(DeepLinkActivity::class.java.name, next.component!!.className)
        val screen = AppHost.start(next)
        assertTrue(screen is ProductActivity)
        assertEquals("42", screen.intent.getStringExtra("id"))
        assertEquals("push_popup", screen.intent.getStringExtra("module_name"))
    }
}
