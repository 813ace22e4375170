package app.clipboard

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import androidx.fragment.app.Fragment
import app.network.TestBackend
import app.profile.UnlockAction
import app.service.DiscoverService
import app.service.HistoryManager
import locator.ServiceLocator
import java.lang.reflect.Proxy
import com.white.light.valvora.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** A first launch reads the attribution link on the clipboard, asks the backend, and opens the player. */
@RunWith(RobolectricTestRunner::class)
class FirstLaunchAttributionTest {
    @Test
    fun clipboardLinkOnFirstLaunchEndsInThePlayerDeepLink() {
        // The home screen's three pages come from other parts: empty ones stand in.
        for (type in listOf(HistoryManager::class.java, DiscoverService::class.java, UnlockAction::class.java)) {
            ServiceLocator.register(type as Class<Any>, Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, m, _ ->
                when (m.returnType) { Fragment::class.java -> Fragment(); java.lang.Boolean.TYPE -> false; Integer.TYPE -> 0; else -> null }
            })
        }
        AttributionHolder.attribution = null
        val server = TestBackend.server
        val app = RuntimeEnvironment.getApplication()
        val drama = server.backend.data.dramas.first()
        // Shared text, not a bare link: the app can't read it, the backend can.
        val clip = "Watch now: https://go.example/s?promotion_id=p7&drama_id=${drama.dramaId}"
        (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).setPrimaryClip(ClipData.newPlainText("", clip))

        val home = Robolectric.buildActivity(MainActivity::class.java, app.packageManager.getLaunchIntentForPackage(app.packageName)).setup()
        val deadline = System.currentTimeMillis() + 10000
        while (AttributionHolder.attribution == null && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }

        // The backend answered the landing request with the drama and its first chapter.
        val answer = AttributionHolder.attribution!!
        assertTrue(server.requests.contains("POST landing"))
        assertEquals("p7", answer.adLinkId)
        val player = generateSequence { shadowOf(app).nextStartedActivity }.map { it.data?.toString() }
            .firstOrNull { it?.startsWith("valvora://player") == true }
        assertEquals("valvora://player?drama_id=${drama.dramaId}&chapter_id=${drama.chapterId(1)}", player)
        home.pause().stop().destroy()
    }
}
