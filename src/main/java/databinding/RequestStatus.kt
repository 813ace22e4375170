/*
 * Wraps an already inflated unlock panel and resolves its button, price, coin balance and bonus
 * texts by id.
 */
package databinding

import android.view.View
import android.widget.TextView
import com.white.light.valvora.R

/** View binding of component_unlock (the coins panel of a locked episode). */
class RequestStatus private constructor(
    val root: View,
    val paywallLayout: View,
    val unlockButton: View,
    val priceText: TextView,
    val coinBalanceText: TextView,
    val bonusText: TextView,
) {
    companion object {
        /**
         * The private constructor leaves bind as the only way to create one. It inflates nothing,
         * so view must already contain every id.
         */
        @JvmStatic
        fun bind(view: View) = RequestStatus(
            view,
            view.findViewById(R.id.paywallLayout),
            view.findViewById(R.id.unlockButton),
            view.findViewById(R.id.priceText),
            view.findViewById(R.id.coinBalanceText),
            view.findViewById(R.id.bonusText),
        )
    }
}
