/*
 * Creates a result holder by inflating the card binding into the parent without attaching it.
 * Unlike the suggestion and history factories, it ignores the view model argument.
 */
package search.ui

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.lifecycle.ViewModel
import app.ui.binding.ItemCardBinding
import search.holder.ResultHolder

class ResultHolderFactory : Function2<ViewGroup, ViewModel?, ResultHolder> {
  override fun invoke(parent: ViewGroup, vm: ViewModel?): ResultHolder {
    val binding = ItemCardBinding.inflate(
      LayoutInflater.from(parent.context),
      parent,
      false
    )
    return ResultHolder(binding)
  }
}
