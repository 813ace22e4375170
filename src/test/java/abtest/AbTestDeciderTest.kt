package abtest

import android.provider.Settings
import com.bytedance.applog.AppLog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A device's experiment group comes from its Android ID's bucket; without an Android ID it is control. */
@RunWith(RobolectricTestRunner::class)
class AbTestDeciderTest {
    class Decider(override val ratio: Int) : AbTestDecider() {
        override val stableIdPrefix = "test_exp"
        override val logTag = "AbTestDeciderTest"
        override val controlVid = "100"
        override val experimentVid = "101"
    }

    private val app = RuntimeEnvironment.getApplication()

    private fun androidId(id: String) = Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, id)

    @Test
    fun knownIdFallsInBucket19() {
        // MD5("test_exp:0123456789abcdef"), first 8 bytes, sign bit cleared, mod 100 = 19.
        androidId("0123456789abcdef")
        assertFalse(Decider(19).isInExperiment(app))
        assertEquals("100", AppLog.getExternalAbVersion())
        assertTrue(Decider(20).isInExperiment(app))
        assertEquals("101", AppLog.getExternalAbVersion())
    }

    @Test
    fun blankIdFallsBackToControl() {
        androidId("")
        AppLog.setExternalAbVersion(null)
        assertFalse(Decider(100).isInExperiment(app))
        assertNull(AppLog.getExternalAbVersion())
    }
}
