package databinding

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

/** The views of layout dialog_payment_method_select that PaymentMethodSelectDialog binds. */
class PaymentMethodSelectDialogBinding(
    @JvmField val root: ConstraintLayout,
    @JvmField val ivClose: ImageView,
    @JvmField val layoutBonusSuffix: LinearLayout,
    @JvmField val rvMethods: RecyclerView,
    @JvmField val tvCoins: TextView,
    @JvmField val tvConfirm: TextView,
    @JvmField val tvPriceAmount: TextView,
    @JvmField val tvPrice: TextView,
    @JvmField val tvVoucherAmount: TextView,
)
