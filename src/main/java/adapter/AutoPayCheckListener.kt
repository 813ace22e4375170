/*
 * Keeps the adapter's auto-renew flag in step with a checkbox and reports each toggle as a popup
 * click.
 */
package adapter

import android.widget.CompoundButton
import app.recharge.RechargeReport

class AutoPayCheckListener(
    val owner: ProductListAdapter,
    val holder: ProductListAdapter.CheckboxViewHolder
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(
        buttonView: CompoundButton,
        isChecked: Boolean
    ) {
        // The flag is read from the holder's checkbox, not from isChecked; adStatus is null when
        // no retry action is set.
        owner.autoRenew = holder.checkBox.isChecked()
        RechargeReport.reportRechargePopupClick(
            entrance = owner.entrance,
            info = owner.firstProduct(),
            clickedContent = if (isChecked) "open_auto_pay" else "close_auto_pay",
            adStatus = owner.retryAction?.invoke()
        )
    }
}
