/*
 * Inflates the language settings screen and resolves its back button and language list.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.white.light.valvora.R

/** The views of activity_language_set_profile. */
class LanguageSetBinding(val root: View, val backView: View, val recyclerView: RecyclerView) {
    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): LanguageSetBinding {
            val root = inflater.inflate(R.layout.activity_language_set_profile, null, false)
            // The !! makes a layout without iv_back or language_rv fail at inflate rather than at
            // first use.
            return LanguageSetBinding(
                root,
                root.findViewById<View>(R.id.iv_back)!!,
                root.findViewById<RecyclerView>(R.id.language_rv)!!
            )
        }
    }
}
