/*
 * Finds the store screen's single product list after inflating its layout without a parent.
 */
package databinding

import android.view.LayoutInflater
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.white.light.valvora.R

/** The views of layout activity_popkon_store that ValvoraStoreActivity binds. */
class PopkonStoreBinding(
    @JvmField val root: View,
    @JvmField val recyclerView: RecyclerView,
) {
    companion object {
        /**
         * Not attached to anything, so the caller decides where the root goes.
         */
        fun inflate(inflater: LayoutInflater): PopkonStoreBinding {
            val root = inflater.inflate(R.layout.activity_popkon_store, null, false)
            return PopkonStoreBinding(root, root.findViewById(R.id.recyclerView))
        }
    }
}
