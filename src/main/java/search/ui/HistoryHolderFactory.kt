/*
 * Creates a history holder by inflating its row binding into the parent without attaching it. The
 * view model is passed on only when it is a SearchViewModel, and null otherwise.
 */
package search.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import app.ui.binding.ToolbarBinding
import search.holder.HistoryHolder

class HistoryHolderFactory : Function2<ViewGroup, ViewModel?, HistoryHolder> {
  override fun invoke(parent: ViewGroup, vm: ViewModel?): HistoryHolder {
    val binding = ToolbarBinding.inflate(
      LayoutInflater.from(parent.context),
      parent,
      false
    )
    return HistoryHolder(binding, vm as? SearchViewModel)
  }
}
