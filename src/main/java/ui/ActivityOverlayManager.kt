/*
 * Detaches overlay views recorded per activity in weak-keyed maps, with a separate map for web
 * view activities.
 */
package ui

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import com.white.light.popkon.webview.WebViewActivity
import java.util.WeakHashMap

val activityViews = WeakHashMap<Activity, View>()
val webViewActivityViews = WeakHashMap<Activity, View>()

fun Activity.removeOverlayFromActivity() {
    // remove() both fetches and forgets the entry, so a second call finds nothing; a view without
    // a ViewGroup parent is just dropped.
    activityViews.remove(this)?.let { view ->
        val parent = view.parent as? ViewGroup
        parent?.removeView(view)
    }
}

fun WebViewActivity.removeOverlayFromWebView() {
    webViewActivityViews.remove(this)?.let { view ->
        val parent = view.parent as? ViewGroup
        parent?.removeView(view)
    }
}
