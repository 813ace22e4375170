/*
 * Hosts the app under Robolectric for other tests. An intent (the launcher's by default) is built
 * into an activity, and each activity the previous one starts is followed, for up to five hops. It
 * then waits until the startup token refreshes have answered, and returns the last activity. The
 * other helpers turn the login service's callbacks and the player's scrolling into blocking steps.
 * They poll the main looper against a wall-clock deadline and assert at the end, so a test reads
 * state only after the app has reached it. Tree walks over views find a paywall or collect visible
 * texts, and dump writes a screen's texts and PNG.
 */
package com.white.light.valvora

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.callback.LoginCallback
import app.login.impl.LoginService
import app.network.TestBackend
import androidx.recyclerview.widget.RecyclerView
import com.alivc.player.playerkits.shortvideolist.AUIShortVideoListActivity
import com.white.light.popkon.deeplink.DeepLinkActivity
import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.login.token.TokenRefreshTask
import com.white.light.valvora.paywall.ui.PaywallView
import locator.ServiceLocator
import login.token.TokenManager
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.TimeUnit

/**
 * Robolectric as the app's host: Robolectric creates DramaApplication from the manifest; [start]
 * launches the launcher activity as Android does and follows each activity it starts to the screen
 * that stays. Run alone (README), it writes the texts of that screen's shown views (the pager's tabs off
 * screen too) and a PNG of it to target/screen/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppHost {
    /**
     * Run as a test only to produce target/screen/main.txt and main.png of the screen the launcher
     * reaches.
     */
    @Test
    fun launch() {
        // The app's API points at the backend stand-in.
        TestBackend.server
        dump(start(), "main")
    }

    companion object {
        /** Opens [intent] (the launcher's, by default) and follows started activities; gives the last. */
        fun start(intent: Intent? = null): Activity {
            // With no intent given, the launcher intent is used; if the package has none, the loop
            // never runs and activity!! throws.
            val app = RuntimeEnvironment.getApplication()
            var next: Intent? = intent ?: app.packageManager.getLaunchIntentForPackage(app.packageName)
            var activity: Activity? = null
            var hops = 0
            // The post-increment compares the old count, so at most five activities are built; a
            // launcher, a splash and a main screen take three hops. The cap ends a chain of
            // activities that keep starting one another.
            while (next != null && hops++ < 5) {
                // A launcher activity-alias opens its target activity.
                val name = app.packageManager.getActivityInfo(next.component!!, 0).targetActivity ?: next.component!!.className
                val cls = Class.forName(name).asSubclass(Activity::class.java)
                // setup drives the activity through create, start, resume and making it visible,
                // as a real launch does.
                activity = Robolectric.buildActivity(cls, next).setup().get()
                // Lets work posted during creation run, since that work may be what starts the
                // next activity.
                ShadowLooper.idleMainLooper()
                // An intent with no component, such as an implicit one, ends the chain, and the
                // current activity is returned.
                next = shadowOf(activity).nextStartedActivity?.takeIf { it.component != null }
            }
            // Settles before returning, so no startup token refresh lands during the test's own
            // steps.
            settle()
            return activity!!
        }

        /** TokenManager's flag of a token refresh in flight. */
        private val refreshing = TokenManager::class.java.getDeclaredField("refreshing").apply { isAccessible = true }.get(null) as AtomicBoolean

        /**
         * Runs the main looper until the token refreshes of the app's start (its startup task's, the
         * process foreground's) have answered, as they have on a device by the time a user acts, so
         * that none lands on a session that a test sets up, or is lost with the main looper at its end.
         */
        fun settle() {
            val tasks = (RuntimeEnvironment.getApplication() as DramaApplication).startupTasks()
            // Three things must hold. Either the app has no TokenRefreshTask, as with
            // StartupTest's App, or its "done" log has appeared. Every foreground trigger must
            // have its matching refresh log: two triggers and one refresh keep waiting. And
            // TokenManager's refresh flag must be false.
            waitFor {
                val logs = ShadowLog.getLogs().map { it.msg }
                (tasks.none { it is TokenRefreshTask } || logs.any { it.startsWith("TokenRefreshTask done") }) &&
                    logs.count { it == "foreground startup request triggered" } == logs.count { it == "refreshToken from: app_process_on_start" } &&
                    !refreshing.get()
            }
        }

        /** Runs the main looper until [condition] holds or the time is up, then asserts it; [seen] tells what was seen. */
        fun waitFor(seen: () -> Any? = { "" }, timeoutMs: Long = 15_000, condition: () -> Boolean) {
            // The deadline is wall-clock time. idleMainLooper runs only the tasks already due,
            // without moving the simulated clock forward.
            val end = System.currentTimeMillis() + timeoutMs
            while (!condition() && System.currentTimeMillis() < end) {
                ShadowLooper.idleMainLooper()
                Thread.sleep(20)
            }
            // The condition is checked once more for the assertion, so one that turns true right
            // at the deadline still passes; seen() becomes the failure message.
            assertTrue("${seen()}", condition())
        }

        /** Signs in through the app's login service as the backend stand-in's account of [email]; gives the session. */
        fun signIn(email: String): LoginData {
            // Filled by the callback. onError is ignored, so a failed login shows up as waitFor's
            // timeout failure after 15 s.
            var session: LoginData? = null
            ServiceLocator.get(LoginService::class.java)!!.loginByAccount("firebase-id-token", email, true,
                object : LoginCallback<LoginData> {
                    override fun onResult(result: LoginData?) { session = result }
                    override fun onError(code: Int, message: String?) = Unit
                })
            waitFor { session != null }
            return session!!
        }

        /** Fetches the wallet through the login service, which keeps it for the unlock's balance check. */
        fun fetchWallet() {
            // As in signIn, an error leaves this null, and the wait fails after its timeout.
            var wallet: ProfileBase.ProfileWallet? = null
            ServiceLocator.get(LoginService::class.java)!!.fetchProfileWallet(null, object : LoginCallback<ProfileBase.ProfileWallet> {
                override fun onResult(result: ProfileBase.ProfileWallet?) { wallet = result }
                override fun onError(code: Int, message: String?) = Unit
            })
            waitFor { wallet != null }
        }

        /**
         * With the wallet the backend holds, opens [drama] (2 free episodes) by its valvora://player link
         * and swipes to its first locked episode; gives the episode list and that page.
         */
        fun openLockedEpisode(drama: String): Pair<RecyclerView, View> {
            // The login's own wallet fetch may land after this one: fetched until the app keeps what the backend holds.
            val account = TestBackend.server.backend.users[UserPreferencesRepository.getInstance().getUserId()]
            // Fetches again until the coins the app keeps equal the backend account's, since an
            // earlier fetch from the login may overwrite this one; with no backend account, it
            // runs once. Ten idle rounds give each result time to be stored.
            do {
                fetchWallet()
                repeat(10) { ShadowLooper.idleMainLooper(); Thread.sleep(20) }
            } while (account != null && UserPreferencesRepository.getInstance().getUserWallet().walletBalanceInfo?.coins != account.coins)
            // module_name=discover goes into the link as the entry the player is opened from.
            val list = openPlayer("valvora://player?drama_id=$drama&module_name=discover")
            return list to lockedPage(list)
        }

        /** Opens the player by its valvora://player [link] through DeepLinkActivity; gives its episode list once it holds 3 or more. */
        fun openPlayer(link: String): RecyclerView {
            // The explicit DeepLinkActivity class gives the intent a component, which start's loop
            // needs; the link travels as the intent's data.
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClass(RuntimeEnvironment.getApplication(), DeepLinkActivity::class.java)
            // start must end on AUIShortVideoListActivity, or the cast throws ClassCastException.
            val list = (start(intent) as AUIShortVideoListActivity).findViewById<RecyclerView>(R.id.rv_recycler_view)
            // At least three episodes are needed, because lockedPage scrolls to index 2.
            waitFor({ "the episodes: ${TestBackend.server.requests}" }) { (list.adapter?.itemCount ?: 0) >= 3 }
            return list
        }

        /** Swipes [list] to its third episode, the first locked one of a drama with 2 free; gives that page. */
        fun lockedPage(list: RecyclerView): View {
            // A smooth scroll runs over animation frames. Twenty idles of 100 ms advance 2 s of
            // simulated time so the scroll can finish.
            list.smoothScrollToPosition(2)
            repeat(20) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
            waitFor({ "the locked page" }) { list.findViewHolderForAdapterPosition(2) != null }
            return list.findViewHolderForAdapterPosition(2)!!.itemView
        }

        /** The paywall that the unlock flow shows over [page], once its slide-in has ended. */
        fun shownPaywall(page: View): PaywallView {
            // isShown needs the view and every ancestor to be visible and attached, so a paywall
            // that is added but hidden keeps the wait going.
            waitFor({ "the paywall: ${TestBackend.server.requests}" }) { find(page, PaywallView::class.java)?.isShown == true }
            // One more second of simulated time, so the slide-in animation has ended before the
            // caller touches the paywall.
            repeat(10) { ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS) }
            return find(page, PaywallView::class.java)!!
        }

        /**
         * Depth-first, checking the root itself first, and returns the first match in child order,
         * or null if none matches.
         */
        fun <T : View> find(root: View, type: Class<T>): T? = when {
            type.isInstance(root) -> type.cast(root)
            root is ViewGroup -> (0 until root.childCount).firstNotNullOfOrNull { find(root.getChildAt(it), type) }
            else -> null
        }

        /**
         * A hidden view drops its whole subtree. EditText and Button are TextViews, so their text
         * is included, while blank texts are left out.
         */
        fun visibleTexts(view: View): List<String> = when {
            !view.isShown -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { visibleTexts(view.getChildAt(it)) }
            else -> emptyList()
        }

        fun dump(activity: Activity, name: String) {
            val root = activity.window.decorView
            // The path is relative to the working directory, and mkdirs does nothing if the
            // directory already exists.
            val dir = File("target/screen").apply { mkdirs() }
            File(dir, "$name.txt").writeText(visibleTexts(root).joinToString("\n") + "\n")
            // Each side is at least 1, because createBitmap throws on a zero width or height,
            // which a decor view that was never laid out has.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            // PNG is lossless, so the quality of 100 has no effect on the output.
            File(dir, "$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
    }
}
