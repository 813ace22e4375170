/*
 * A card holder that exposes its ItemCardBinding, so ResultItemClickListener can reach the cover
 * image.
 */
package search.holder

import app.adapter.ItemViewHolder
import app.ui.binding.ItemCardBinding
import com.white.light.valvora.search.entity.net.DramaEntity

/** A result card. */
class ResultHolder(
    private val binding: ItemCardBinding,
) : ItemViewHolder<DramaEntity>(binding.root) {
    fun getBinding(): ItemCardBinding = binding
}
