package viewbinding

import android.view.View
import android.view.ViewGroup

/** View-binding lookup: the first view with [id] among the descendants of [rootView] (not itself). */
object ViewBinder {
    @JvmStatic
    fun findChildViewById(id: Int, rootView: View): View? {
        if (rootView !is ViewGroup) return null
        for (i in 0 until rootView.childCount) {
            val found = rootView.getChildAt(i).findViewById<View>(id)
            if (found != null) return found
        }
        return null
    }
}
