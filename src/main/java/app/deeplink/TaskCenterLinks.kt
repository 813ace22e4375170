/*
 * Builds an in-app webview deep link whose url parameter holds a task-center web address. The
 * inner URL gets _from and _lang query values. Uri.Builder encodes that URL again when it is added
 * as a parameter, next to hideNavBar=true.
 */
package app.deeplink

import android.net.Uri
import locale.AppInitializer

internal object TaskCenterLinks {

    /**
     * Builds the deep link that opens the Task Center page in the in-app webview.
     */
    fun buildTaskCenterLink(
        from: String,
    ): String {
        val lang = AppInitializer.language()
        val webviewPath = "/task-center"
        val finalWebViewUrl = Uri.parse("https://web.example" + webviewPath)
            .buildUpon()
            .apply {
                    appendQueryParameter("_from", from)
                    appendQueryParameter("_lang", "en")
            }
            .build()
        return Uri.parse("valvora://webview")
            .buildUpon()
            .appendQueryParameter("url", finalWebViewUrl.toString())
            .appendQueryParameter("hideNavBar", "true")
            .build()
            .toString()
    }
}
