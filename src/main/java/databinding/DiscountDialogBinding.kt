/*
 * Gives typed access to the discount subscription dialog's views: the close and subscribe buttons,
 * an hour, minute and second countdown, and the offer's texts. inflate builds the layout once and
 * resolves every view by id.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.white.light.valvora.R

/** The views of layout dialog_subscription_discount that SubscriptionDiscountDialog binds. */
class DiscountDialogBinding(
    @JvmField val root: View,
    @JvmField val btnClose: View,
    @JvmField val btnSubscribe: View,
    @JvmField val tvHour: TextView,
    @JvmField val tvMin: TextView,
    @JvmField val tvSecond: TextView,
    @JvmField val tvTitle: TextView,
    @JvmField val tvPeriod: TextView,
    @JvmField val tvPrice: TextView,
    @JvmField val tvOriginalPrice: TextView,
    @JvmField val tvName: TextView,
    @JvmField val tvOfferText: TextView,
) {
    companion object {
        /**
         * Inflated with no parent and not attached, so the caller decides where the root goes.
         * Each found view is null-checked on entry to the public constructor, so a missing id
         * fails here.
         */
        fun inflate(inflater: LayoutInflater): DiscountDialogBinding {
            val v = inflater.inflate(R.layout.dialog_subscription_discount, null, false)
            return DiscountDialogBinding(
                v, v.findViewById(R.id.btnClose), v.findViewById(R.id.btnSubscribe),
                v.findViewById(R.id.tvHour), v.findViewById(R.id.tvMin), v.findViewById(R.id.tvSecond),
                v.findViewById(R.id.tvTitle), v.findViewById(R.id.tvPeriod), v.findViewById(R.id.tvPrice),
                v.findViewById(R.id.tvOriginalPrice), v.findViewById(R.id.tvName), v.findViewById(R.id.tvOfferText),
            )
        }
    }
}
