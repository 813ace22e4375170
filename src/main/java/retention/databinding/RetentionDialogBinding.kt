/*
 * A hand-written view binding: inflate builds the layout's view tree and looks up each child by id
 * once, so callers read fields instead of calling findViewById.
 */
package retention.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.white.light.valvora.R
import com.white.light.valvora.image.AdvancedDraweeView

/** The views of layout retention_dialog that RetentionDialog binds. */
class RetentionDialogBinding(
    @JvmField val root: View,
    @JvmField val ivDramaCover: AdvancedDraweeView,
    @JvmField val titleText: TextView,
    @JvmField val subtitleText: TextView,
    @JvmField val watchAdButton: TextView,
    @JvmField val closeButton: View,
) {
    companion object {
        fun inflate(inflater: LayoutInflater): RetentionDialogBinding {
            // Inflated with no parent, so the root's layout params from the XML are not applied
            // until the view is added to a dialog or container.
            val root = inflater.inflate(R.layout.retention_dialog, null, false)
            // The non-null constructor parameters are checked on entry, so a missing id throws
            // here at inflate time rather than at first use.
            return RetentionDialogBinding(
                root,
                root.findViewById(R.id.iv_drama_cover),
                root.findViewById(R.id.title_text),
                root.findViewById(R.id.subtitle_text),
                root.findViewById(R.id.watch_ad_button),
                root.findViewById(R.id.close_button),
            )
        }
    }
}
