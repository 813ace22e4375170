package app.collection

import android.view.View

/** The "more" link of the empty my-list row: opens the discover tab. */
class MoreClickListener(private val holder: CollectionListAdapter.ActivityViewHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        openDiscover(holder.itemView)
    }
}
