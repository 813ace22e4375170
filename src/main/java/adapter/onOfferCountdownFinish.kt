/*
 * Reads the holder's position when the countdown ends, so the removal targets the row's current
 * index rather than the index it was bound at.
 */
package adapter

/** Drops an activity-offer row from the list once its countdown runs out. */
class onOfferCountdownFinish(
    private val adapter: ProductListAdapter,
    private val holder: ProductListAdapter.OfferViewHolder,
) : () -> Unit {
    override fun invoke() {
        adapter.removeOffer(holder.bindingAdapterPosition)
    }
}
