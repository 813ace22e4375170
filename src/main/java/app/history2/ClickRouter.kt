package app.history2

import android.content.Intent
import android.net.Uri
import android.view.View
import app.deeplink.DeepLinkTemplate
import com.alivc.player.playerkits.shortvideolist.skeleton.p_2
import com.applovin.impl.y1_2
import com.mbridge.msdk.config.dynamic.baseview.ComponentHorizontalScrollView
import com.mbridge.msdk.config.dynamic.baseview.webview.ComponentWebView
import com.white.light.valvora.deeplink.DeepLinkActivity

/**
 * action decides how target is cast: 0 an AdViewHolder, 1 a y1_2, 2 a
 * ComponentHorizontalScrollView, and any other value a ComponentWebView.
 */
class ClickRouter(val target: Any, val action: Int) : View.OnClickListener {
    override fun onClick(v: View) {
        when (action){
            0->{
                val holder = target as HistoryListAdapter.AdViewHolder
                val params = p_2.a("tabName","discover")
                val context = holder.itemView.context
                val url = "sampleapp://home"
                val finalUrl = DeepLinkTemplate.buildUrl(url, params)
                val settingsIntent = Intent(Intent.ACTION_VIEW, Uri.parse(finalUrl))
                // setClass sends the deep link straight to DeepLinkActivity instead of resolving
                // it through intent filters.
                settingsIntent.setClass(context, DeepLinkActivity::class.java)
                // NEW_TASK is needed because the item view's context may not be an activity.
                settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                context.startActivity(settingsIntent)
            }
            1->{
                y1_2.a(target as y1_2, v)
            }
            2->{
                ComponentHorizontalScrollView.a(target as ComponentHorizontalScrollView, v)
            }
            else->{
                ComponentWebView.a(target as ComponentWebView, v)
            }
        }
    }
}
