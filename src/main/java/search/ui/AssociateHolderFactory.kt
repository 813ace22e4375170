/*
 * Creates a suggestion holder by inflating its row binding into the parent without attaching it.
 * The view model is passed on only if it is a SearchViewModel, and null otherwise.
 */
package search.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import app.ui.binding.TitleSubtitleBinding
import search.holder.AssociateHolder

class AssociateHolderFactory : Function2<ViewGroup, ViewModel?, AssociateHolder> {
  override fun invoke(parent: ViewGroup, vm: ViewModel?): AssociateHolder {
    val binding = TitleSubtitleBinding.inflate(
      LayoutInflater.from(parent.context),
      parent,
      false
    )
    return AssociateHolder(binding, vm as? SearchViewModel)
  }
}
