/*
 * A click listener whose action code picks the response. Action 0 builds the home deep link with
 * tabName set to discover and starts DeepLinkActivity with it; any other action does nothing.
 */
package app.history2

import android.content.Intent
import android.net.Uri
import android.view.View
import app.deeplink.DeepLinkTemplate
import com.white.light.popkon.deeplink.DeepLinkActivity

/**
 * action 0: target is an AdViewHolder; the click opens the home screen's discover tab.
 */
class ClickRouter(val target: Any, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action){
            0->{
                val holder = target as HistoryListAdapter.AdViewHolder
                val params = mapOf("tabName" to "discover")
                val context = holder.itemView.context
                val url = "valvora://home"
                val finalUrl = DeepLinkTemplate.buildUrl(url, params)
                val settingsIntent = Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl))
                settingsIntent.setClass(context, DeepLinkActivity::class.java)
                // NEW_TASK lets startActivity succeed even when the view's context is not an
                // Activity.
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(settingsIntent)
            }
        }
    }
}
