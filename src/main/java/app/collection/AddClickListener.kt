package app.collection

import android.content.Intent
import android.net.Uri
import android.view.View
import app.deeplink.DeepLinkTemplate
import com.white.light.popkon.deeplink.DeepLinkActivity

/** The add tile after the last favourite: opens the discover tab to find more dramas. */
class AddClickListener(private val holder: CollectionListAdapter.AddViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        openDiscover(holder.itemView)
    }
}

/** Opens the home screen's discover tab through the app's deep link. */
internal fun openDiscover(view: View) {
    val context = view.context
    val url = DeepLinkTemplate.buildUrl("valvora://home", mapOf("tabName" to "discover"))
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    intent.setClass(context, DeepLinkActivity::class.java)
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    context.startActivity(intent)
}
