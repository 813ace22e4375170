package util

import android.view.View

/** View visibility and dp helpers as extensions (same rules as ViewVisibilityUtils and DensityUtil). */
fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

val Int.dp: Int
    get() = DensityUtil.dpToPxInt(this)
