package app.clipboard

import android.content.Intent
import android.net.Uri
import app.network.TestBackend
import com.white.light.popkon.deeplink.DeepLinkActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** An app link opened while the app runs (hot launch) jumps to the player and sends its attribution. */
@RunWith(RobolectricTestRunner::class)
class HotLaunchAttributionTest {
    @Test
    fun appLinkOnHotLaunchOpensThePlayerAndSendsTheLanding() {
        val server = TestBackend.server
        val drama = server.backend.data.dramas.first()
        val link = "https://link.valvora.example/s?promotion_id=p9&drama_id=${drama.dramaId}&chapter_id=${drama.chapterId(1)}"
        val app = RuntimeEnvironment.getApplication()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(app, DeepLinkActivity::class.java.name)
        val controller = Robolectric.buildActivity(DeepLinkActivity::class.java, intent)
        // Not the task's root: the app's own screens are under it.
        shadowOf(controller.get()).setIsTaskRoot(false)
        val trampoline = controller.setup().get()

        assertEquals("valvora://player?drama_id=${drama.dramaId}&chapter_id=${drama.chapterId(1)}",
            shadowOf(trampoline).nextStartedActivity.data.toString())
        val deadline = System.currentTimeMillis() + 5000
        // Polls every 20 ms for up to 5 s; if the request never arrives, the assert below reports
        // the failure.
        while (!server.requests.contains("POST landing") && System.currentTimeMillis() < deadline) Thread.sleep(20)
        assertTrue(server.requests.contains("POST landing"))
    }
}
