/*
 * Attaches the activity's search text watcher to the search input while the input has focus and
 * detaches it when focus is lost, so text changes are watched only while focused.
 */
package search.ui

import android.view.View
import com.white.light.popkon.search.ui.SearchActivity

class SearchFocusChangeListener(private val activity: SearchActivity) : View.OnFocusChangeListener {
  override fun onFocusChange(v: View?, hasFocus: Boolean) {
    val watcher = activity.searchTextWatcher
    if (!hasFocus) {
      activity.viewBinding.searchInput.removeTextChangedListener(watcher)
    } else {
      activity.viewBinding.searchInput.addTextChangedListener(watcher)
    }
  }
}
