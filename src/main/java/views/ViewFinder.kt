package views

import android.view.View

/** Finds a child view of [root] by id, null when the layout has none. */
object ViewFinder {
    fun find(id: Int, root: View): View? = root.findViewById(id)
}
