/*
 * Click listener for one payment-method row; the position is read at tap time.
 */
package app.clicks

import android.view.View
import adapter.PaymentMethodAdapter

/** A tap on a payment-method row: selects it, redraws the list and tells the listener. */
class ItemClick(
    private val kind: Int,
    private val adapter: PaymentMethodAdapter,
    private val holder: PaymentMethodAdapter.MethodViewHolder,
) : View.OnClickListener {
    override fun onClick(view: View) {
        val position = holder.bindingAdapterPosition
        // Ignores NO_POSITION (-1) and any position past the list, as happens after the row was
        // removed.
        if (position !in adapter.methods.indices) return
        adapter.selectedIndex = position
        // A full refresh, since both the old and the new selected rows change.
        adapter.notifyDataSetChanged()
        adapter.listener?.invoke(adapter.methods[position])
    }
}
