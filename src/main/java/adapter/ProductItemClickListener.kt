/*
 * Click listener for one row. It passes the bound product and the holder's adapter position, read
 * at tap time, which is NO_POSITION (-1) once the row is gone.
 */
package adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.white.light.valvora.iap.paywall.PaywallProductInfo

/** A tap on a subscription row of [ProductListAdapter2]: hands the row's product and position on. */
class ProductItemClickListener(
    private val holder: RecyclerView.ViewHolder,
    private val adapter: ProductListAdapter2,
    private val item: PaywallProductInfo,
) : View.OnClickListener {
    override fun onClick(view: View) {
        adapter.onProductClick(item, holder.bindingAdapterPosition)
    }
}
