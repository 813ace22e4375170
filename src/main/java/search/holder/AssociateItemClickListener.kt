/*
 * A click listener built per suggestion item; it reaches the search screen through the row view's
 * context.
 */
package search.holder

import android.view.View
import com.white.light.popkon.search.ui.SearchActivity
import com.white.light.valvora.search.entity.net.SearchAssociateEntity

/** A tap on a suggestion searches its title. */
class AssociateItemClickListener(
    private val holder: AssociateHolder,
    private val item: SearchAssociateEntity,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The context must be the SearchActivity itself; any other context, including a wrapper
        // around it, makes the tap do nothing.
        val activity = holder.itemView.context as? SearchActivity ?: return
        activity.search(item.title.orEmpty(), "search_sug")
    }
}
