/*
 * Shows and removes a full-screen loading view and an empty-state view per fragment, each kept in
 * its own weak-keyed map. Every show call first removes that fragment's previous view of the same
 * kind, so each map holds at most one view per fragment; the two kinds are independent and can be
 * shown together.
 */
package ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.white.light.popkon.R
import com.white.light.valvora.commonui.view.EmptyView
import java.util.WeakHashMap

val fragmentLoadingViews = WeakHashMap<Fragment, View>()
val fragmentEmptyViews = WeakHashMap<Fragment, View>()

fun Fragment.removeLoadingView() {
  val view = fragmentLoadingViews[this]
  
  if (view == null) {
    return
  }
  
  val parent = view.parent as? ViewGroup
  parent?.removeView(view)
  
  fragmentLoadingViews.remove(this)
}

fun Fragment.removeEmptyView() {
  fragmentEmptyViews.remove(this)?.let {
    // Detaching happens only while the view is attached to a window; the map entry is forgotten
    // either way.
    if (it.isAttachedToWindow) {
      val parent = it.parent as? ViewGroup
      parent?.removeView(it)
    }
  }
}

fun Fragment.showLoadingView(containerView: ViewGroup) {
  // Clears any earlier loading view so repeated calls don't stack overlays.
  removeLoadingView()
  val container = containerView
  val inflater = LayoutInflater.from(container.context)
  // attachToRoot is false, so inflate only builds the view and addView below places it.
  val loadingLayout = inflater.inflate(R.layout.view_loading_full_screen, container, false)
  
  // -1 is MATCH_PARENT in both directions, so the layout covers the container.
  container.addView(loadingLayout, ViewGroup.LayoutParams(-1, -1))
  
  fragmentLoadingViews[this] = loadingLayout
}

fun Fragment.showEmptyView(containerView: ViewGroup, index: Int, clickListener: View.OnClickListener) {
  removeEmptyView()
  
  val container = containerView
  val context = container.context
  
  val emptyView = EmptyView(context)
  emptyView.setTextResource(R.string.common_ui_error_data_empty_text)
  emptyView.setIconResource(R.drawable.ic_refresh_24dp)
  emptyView.setButtonText(R.string.common_ui_load_retry_text)
  emptyView.setButtonAction(clickListener)
  
  // index sets the child position, e.g. 0 puts it first and so behind the existing children in
  // drawing order.
  container.addView(emptyView, index)
  
  fragmentEmptyViews[this] = emptyView
}

/** The empty view with the page's own text, icon and button (added last in [containerView]). */
fun Fragment.showEmptyView(containerView: ViewGroup, textRes: Int, iconRes: Int, buttonTextRes: Int, clickListener: View.OnClickListener) {
  // Same replacement rule as the other overload, so both share one slot per fragment.
  removeEmptyView()
  val emptyView = EmptyView(containerView.context)
  emptyView.setTextResource(textRes)
  emptyView.setIconResource(iconRes)
  emptyView.setButtonText(buttonTextRes)
  emptyView.setButtonAction(clickListener)
  containerView.addView(emptyView)
  fragmentEmptyViews[this] = emptyView
}
