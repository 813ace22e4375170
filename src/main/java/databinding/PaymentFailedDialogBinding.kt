package databinding

import android.widget.LinearLayout
import android.widget.TextView

/** The views of layout dialog_payment_failed that PaymentFailedDialogFragment binds. */
class PaymentFailedDialogBinding(
    @JvmField val root: LinearLayout,
    @JvmField val btnConfirm: TextView,
    @JvmField val btnCancel: TextView,
    @JvmField val tvLink: TextView,
    @JvmField val tvDes: TextView,
)
