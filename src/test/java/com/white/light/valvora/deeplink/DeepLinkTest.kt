/*
 * Opens deep links the way Android delivers them. view() resolves a VIEW intent against this app's
 * manifest, and the resolved activity is then started. A link reaches the activity that declares
 * it, with its path and query values as extras and the deep-link flag set; an unknown host is
 * forwarded to MainActivity. DeepLinkTemplate.buildUrl is also checked for placeholder
 * substitution and for appending the leftover variables as a query.
 */
package com.white.light.valvora.deeplink

import android.content.ComponentName
import android.content.Intent
import android.net.Uri
import app.deeplink.DeepLinkTemplate
import com.white.light.popkon.deeplink.DeepLinkActivity
import com.white.light.popkon.deeplink.ProductActivity
import com.white.light.valvora.AppHost
import com.white.light.valvora.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** valvora:// links opened from outside the app, as Android delivers them to DeepLinkActivity. */
@RunWith(RobolectricTestRunner::class)
class DeepLinkTest {
    /** The VIEW intent of [link] as Android resolves it in this app: to DeepLinkActivity. */
    private fun view(link: String): Intent {
        val app = RuntimeEnvironment.getApplication()
        // setPackage limits resolution to this app, so no other handler of the scheme can be
        // picked.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link)).setPackage(app.packageName)
        val target = app.packageManager.resolveActivity(intent, 0)!!.activityInfo
        // Setting the component explicitly makes the intent start exactly the activity that
        // resolution chose.
        return intent.setComponent(ComponentName(target.packageName, target.name))
    }

    @Test
    fun linkReachesTheActivityThatDeclaresIt() {
        // The product id 42 comes from a path segment and push from the query string; both arrive
        // as string extras named id and from.
        val screen = AppHost.start(view("valvora://products/42?from=push"))
        assertTrue(screen is ProductActivity)
        assertEquals("42", screen.intent.getStringExtra("id"))
        assertEquals("push", screen.intent.getStringExtra("from"))
        assertTrue(screen.intent.getBooleanExtra("is_deep_link_flag", false))
    }

    @Test
    fun unknownLinkFallsBackToTheMainPage() {
        val trampoline = Robolectric.buildActivity(DeepLinkActivity::class.java, view("valvora://nowhere/page")).setup().get()
        val next = shadowOf(trampoline).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        // The fallback carries a data URI whose host is main, not just the MainActivity component.
        assertEquals("main", next.data!!.host)
        // The trampoline finishes itself once it has forwarded the link.
        assertTrue(trampoline.isFinishing)
    }

    @Test
    fun buildUrlAppendsOnlyVariablesWithoutAPlaceholder() {
        assertEquals(
            "valvora://products/5?from=push",
            DeepLinkTemplate.buildUrl("valvora://products/{id}", linkedMapOf("id" to 5, "from" to "push"))
        )
    }

    @Test
    fun aPathPlaceholderValueKeepsItsEncoding() {
        assertEquals(
            "valvora://products/a%2Fb?from=push",
            DeepLinkTemplate.buildUrl("valvora://products/{id}", linkedMapOf("id" to "a/b", "from" to "push"))
        )
    }
}
