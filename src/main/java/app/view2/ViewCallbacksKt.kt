package app.view2

import android.view.View
import androidx.core.view.allViews

// Runs the callbacks stored under the tag of every view in the tree, most recently added first.
inline fun View.invokeTagCallbacks() {
    // Walks every view in the tree rooted at this one, including views with no callbacks.
    val views = allViews.iterator()
    while (views.hasNext()) {
        val view = views.next()
        var tagCallback = view.getTag(2131297118) as CallbackTag?
        if (tagCallback == null) {
            // A view without a tag is given an empty holder, so afterwards every visited view
            // carries one.
            tagCallback = CallbackTag()
            view.setTag(2131297118, tagCallback)
        }
        val callbacks = tagCallback.callbacks
        for (index in callbacks.lastIndex downTo 0) {
            callbacks[index].onRelease()
        }
    }
}
