package app.deeplink

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import app.log.Logger3
import com.white.light.popkon.deeplink.DeepLinkActivity

/**
 * Opens a link: an app link (valvora://…) through DeepLinkActivity, which routes it to the activity
 * of this app that declares it, any other in the app that handles it (a web link in the browser).
 */
object ActivityNavigator {
    private const val APP_SCHEME = "valvora"

    /** True when an activity was started for [url]. */
    @JvmStatic
    fun navigate(context: Context, url: String): Boolean {
        val uri = Uri.parse(url)
        val intent = Intent(Intent.ACTION_VIEW, uri)
        if (uri.scheme == APP_SCHEME) intent.setClass(context, DeepLinkActivity::class.java)
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            context.startActivity(intent)
            true
        } catch (e: ActivityNotFoundException) {
            Logger3.w("ActivityNavigator", "no activity for $url")
            false
        }
    }

    /** The name most callers use for [navigate]. */
    @JvmStatic
    fun open(context: Context, url: String) {
        navigate(context, url)
    }
}
