/*
 * Builds a loading dialog in code, without a layout file: a centred vertical column with a spinner
 * and an optional white message, over a transparent window. Touches outside never close it.
 * Dimming and back handling are set by the caller afterwards.
 */
package dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/** A spinner, with the message under it when one is given. */
class LoadingDialog(context: Context, message: String?) : Dialog(context) {
    init {
        val content = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER
            addView(ProgressBar(context))
            // A null or empty message leaves the spinner on its own.
            if (!message.isNullOrEmpty()) {
                addView(TextView(context).apply { text = message; setTextColor(Color.WHITE) })
            }
        }
        setContentView(content)
        // The transparent background shows only the column, with no dialog frame around it.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setCanceledOnTouchOutside(false)
    }

    /** Whether the screen behind is dimmed. */
    fun setDimmed(dimmed: Boolean) {
        if (dimmed) window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        else window?.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    /** Whether back dismisses the dialog. */
    fun setBackCancelable(cancelable: Boolean) = setCancelable(cancelable)

    /**
     * This, setBackCancelable and setLoadingCancelable each just call setCancelable.
     */
    fun updateCancelable(cancelable: Boolean) = setCancelable(cancelable)

    fun setLoadingCancelable(cancelable: Boolean) = setCancelable(cancelable)
}
