/*
 * Loads covers through AdvancedDraweeView on the image test screen and checks the drawn pixels,
 * the failure image and the performance log. Each test starts its own BackendServer and points the
 * JVM's HTTPS proxy at it before the test, then clears the proxy and stops the server afterwards.
 * waitUntil advances the main looper's clock in steps until a condition holds. centreColour draws
 * the view to a bitmap to sample its colour, and near compares colours with a tolerance.
 */
package com.white.light.valvora.image

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Looper
import app.settings2.SettingsManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.white.light.popkon.deeplink.DeepLinkActivity
import com.white.light.valvora.AppHost
import com.white.light.valvora.R
import com.white.light.valvora.settings.PerfSamplingInitTask
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast
import server.BackendServer
import server.DataSet
import java.time.Duration
import kotlin.math.abs

/**
 * Images through AdvancedDraweeView/FrescoLoader on Fresco, on the image test screen
 * (valvora://localtest/image), with covers from the backend stand-in. The screen's fixed outside
 * URLs go, by the JVM's proxy setting, to the stand-in on this machine, which refuses them.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ImageLoadingTest {
    /**
     * Started when the test instance is built, so one server serves one test and stop() shuts it
     * down.
     */
    private val server = BackendServer().start()

    @Before
    fun proxy() {
        System.setProperty("https.proxyHost", "127.0.0.1")
        // Takes the port from the base URL: the trailing slash is trimmed and the text after the
        // last colon is kept, so a URL ending ":8080/" gives "8080".
        System.setProperty("https.proxyPort", server.baseUrl.trimEnd('/').substringAfterLast(':'))
    }

    @After
    fun stop() {
        System.clearProperty("https.proxyHost")
        System.clearProperty("https.proxyPort")
        server.stop()
    }

    /** The screen as its link opens it: valvora://localtest/image through DeepLinkActivity. */
    private fun openTestScreen() = AppHost.start(
        Intent(Intent.ACTION_VIEW, Uri.parse("valvora://localtest/image")).setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity::class.java)
    ).also { assertTrue(it is ImageTestActivity) }

    /**
     * Each of the 200 rounds moves the looper clock 50 ms and sleeps 20 ms in real time for
     * background loads. That allows up to 10 seconds of looper time before it fails with "timed
     * out".
     */
    private fun waitUntil(condition: () -> Boolean) {
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out")
    }

    /** The colour at the view's centre once its fade is over (drawn, then drawn again 500 ms on). */
    private fun centreColour(view: AdvancedDraweeView): Int {
        // The bitmap matches the view's laid-out size, so a view of zero width or height makes
        // createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        // The 500 ms of looper time between the two draws lets the fade finish, so the second draw
        // shows the final image.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        view.draw(Canvas(bitmap))
        return bitmap.getPixel(view.width / 2, view.height / 2)
    }

    /**
     * Compares red, green and blue separately, each allowed to differ by up to 12, and ignores
     * alpha, so scaling and blending at the centre pixel do not fail the match.
     */
    private fun near(expected: Int, actual: Int) =
        listOf(16, 8, 0).all { abs((expected shr it and 0xFF) - (actual shr it and 0xFF)) <= 12 }

    /** The stand-in draws cover <id>.png in one colour, taken from the drama id. */
    private fun coverColour(dramaId: String) = Color.rgb(dramaId.hashCode() shr 16 and 0xFF, dramaId.hashCode() shr 8 and 0xFF, dramaId.hashCode() and 0xFF)

    @Test
    fun coverLoadReachesTheView() {
        val view = openTestScreen().findViewById<AdvancedDraweeView>(R.id.advancedImageView)
        val drama = DataSet.load().dramas[0].dramaId
        view.load("${server.baseUrl}covers/$drama.png", R.drawable.premium_photo_1685229468184_7b108912a33b, "test", 0)
        // The same drama id gives the same expected colour from its hashCode bytes, so a match
        // shows that this cover, not the placeholder, reached the view.
        waitUntil { near(coverColour(drama), centreColour(view)) }
        // Requests are recorded as "GET" plus the path without the leading slash.
        assertTrue(server.requests.contains("GET covers/$drama.png"))
    }

    @Test
    fun failingUrlShowsTheFailureImage() {
        val view = openTestScreen().findViewById<AdvancedDraweeView>(R.id.imageView)
        // The screen's own imageView loads a URL that the proxy refuses. The wait ends on the
        // failure toast's text, and the centre pixel must then be the failure image's red.
        waitUntil { ShadowToast.getTextOfLatestToast()?.startsWith("图片加载失败") == true }
        assertTrue(near(Color.rgb(0xe5, 0x39, 0x35), centreColour(view)))
    }

    @Test
    fun monitorReportsOneLoadRecordJoinedToItsNetworkMetrics() {
        // The start samples image loads at perf_sample_ratio's default (10 %): this test asks for all.
        FirebaseRemoteConfig.publishTemplate(mapOf("perf_sample_ratio" to """{"image":1,"image_network":1}"""))
        // The wait is for PerfSamplingInitTask to register its settings listener, so the fetch
        // below reaches a listener that applies the new ratios.
        waitUntil { SettingsManager.listeners.keys.any { it.startsWith(PerfSamplingInitTask::class.java.name) } }
        runBlocking { SettingsManager.fetchAndActivate() }
        val view = openTestScreen().findViewById<AdvancedDraweeView>(R.id.advancedImageView)
        val url = "${server.baseUrl}covers/${DataSet.load().dramas[1].dramaId}.png"
        view.load(url, null, "monitor_test", 3)
        // The comma after the URL keeps a longer URL with the same prefix from matching. The
        // function rereads the log on every call.
        val records = { ShadowLog.getLogsForTag("report-image_load_perf").map { it.msg }.filter { "image_url=$url," in it } }
        waitUntil { records().isNotEmpty() }
        // The extra three seconds give any second report time to appear, and single() then fails
        // if one did.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        val record = records().single()
        assertTrue(record, "scenario=monitor_test, adapter_position=3," in record)
        assertTrue(record, "has_network=true" in record && "net_total_ms=" in record)
        // Counts the requests whose path ends the URL, which shows the image was fetched over the
        // network exactly once.
        assertEquals(1, server.requests.count { url.endsWith(it.removePrefix("GET ")) })
    }
}
