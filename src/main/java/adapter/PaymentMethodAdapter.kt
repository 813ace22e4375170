/*
 * Shows payment methods as rows, each with a checkbox, title, icon, bonus label and divider. The
 * caller must assign methods before the list is laid out and picks the checked row through
 * selectedIndex. Taps on a row or its checkbox go to an ItemClick built from this adapter and the
 * holder.
 */
package adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.clicks.ItemClick
import app.paywall.handlers.PaymentMethodSelectHandler
import com.white.light.valvora.R
import com.white.light.valvora.iap.net.Method

class PaymentMethodAdapter : RecyclerView.Adapter<PaymentMethodAdapter.MethodViewHolder>() {
    /**
     * Must be set before the first getItemCount call, or the lateinit access throws.
     */
    lateinit var methods: List<Method>
    /**
     * Index of the row drawn as checked; a change shows only after the rows are bound again.
     */
    var selectedIndex: Int = 0
    var listener: PaymentMethodSelectHandler? = null

    override fun getItemCount(): Int {
        return this.methods.size
    }

    override fun onBindViewHolder(holder: MethodViewHolder, position: Int) {
        val method: Method = this.methods.get(position)
        val checkBox: CheckBox = holder.itemView.findViewById<CheckBox>(R.id.cbMethod)
        // Only the row at selectedIndex is checked; if the index is out of range, no row is.
        checkBox.setChecked(if (position == this.selectedIndex) true else false)
        // Passes checkbox taps on to the row, so both routes reach the same row listener.
        checkBox.setOnClickListener { holder.itemView.performClick() }
        val titleText: TextView = holder.itemView.findViewById<TextView>(R.id.tvTitle)
        val context: Context = holder.itemView.getContext()
        // Ordinals 1 and 3 share the web label and ordinals 2 and 4 share the card label; any
        // ordinal above 4 throws.
        var title: String =
            when (method.paymentStore.ordinal) {
                0 -> context.getString(R.string.pay_method_google_play)
                1, 3 -> context.getString(R.string.pay_method_web)
                2, 4 -> context.getString(R.string.pay_method_card)
                else -> throw NoWhenBranchMatchedException()
            }
        titleText.setText(title)
        val iconImage: ImageView = holder.itemView.findViewById<ImageView>(R.id.ivMethodIcon)
        // Uses the same ordinal grouping as the title, so the icon always matches the label.
        var iconResId: Int =
            when (method.paymentStore.ordinal) {
                0 -> R.drawable.ic_pay_google_play
                1, 3 -> R.drawable.ic_pay_web
                2, 4 -> R.drawable.ic_pay_card
                else -> throw NoWhenBranchMatchedException()
            }
        iconImage.setImageResource(iconResId)
        val bonusText: TextView = holder.itemView.findViewById<TextView>(R.id.tvMethodBonus)
        bonusText.setText("+" + method.extraBonus + " bonus")
        // View.VISIBLE (0) or View.GONE (8): a null or non-positive bonus hides the text set just
        // above.
        var visibility: Int = if ((method.extraBonus ?: 0) > 0) 0 else 8
        bonusText.setVisibility(visibility)
        holder.itemView.setOnClickListener(ItemClick(2, this, holder))
        val divider: View = holder.itemView.findViewById<View>(R.id.vDivider)
        // The last row's divider is View.INVISIBLE (4), so it still takes space; with three
        // methods, only index 2 hides it.
        visibility =
            if (position == this.methods.size - 1) {
                4
            } else {
                0
            }
        divider.setVisibility(visibility)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MethodViewHolder {
        val view: View =
            LayoutInflater.from(parent.getContext()).inflate(R.layout.item_payment_method, parent, false)
        return MethodViewHolder(view)
    }

    class MethodViewHolder(view: View) : RecyclerView.ViewHolder(view)
}
