/*
 * Shows paywall products in a RecyclerView with two row layouts: a rich one for subscriptions that
 * carry an offer and a plain one for everything else. getItemViewType picks the layout, and
 * onCreateViewHolder inflates the matching holder. onBindViewHolder fills the row, reports each
 * product display once per key and attaches a click listener. Offer rows run a CountdownView
 * stored on the holder; bind cancels any earlier timer before starting a new one, and
 * onViewRecycled cancels it and removes the holder from boundHolders, so a reused row never keeps
 * ticking for an old product.
 */
package adapter

import android.graphics.Color
import android.graphics.Paint
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.countdown.CountdownView
import app.paywall.handlers.ProductSelectListener
import app.payment.OrderFrom
import app.payment.ReportEntrance
import app.recharge.RechargeReport
import android.view.LayoutInflater
import com.white.light.valvora.R
import com.white.light.valvora.iap.paywall.PaywallProductInfo

class ProductListAdapter2(
    var products: List<PaywallProductInfo>,
    val onProductClick: ProductSelectListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var badgeCount: Int? = null

    /**
     * Passed to every show report; orderFrom is only the fallback source, used when the product is
     * neither an incentive product nor an offer subscription.
     */
    val entrance = ReportEntrance.VideoVipEntrance
    val orderFrom = OrderFrom.VideoVipEntrance
    var lastKey: String? = null
    /**
     * Keys already reported for as long as the adapter lives; nothing here clears it, so scrolling
     * a row back into view does not report it again. If set to null, the ?.let in onBindViewHolder
     * skips reporting entirely.
     */
    var trackedKeys: ArrayList<String>? = ArrayList()
    /**
     * Offer holders that are currently bound; it is a set, so binding the same holder again adds
     * no duplicate.
     */
    val boundHolders = mutableSetOf<SubscriptionViewHolder>()

    override fun getItemCount(): Int = products.size
    /**
     * Type 2 goes only to a Subscription whose hasOffer() is true; every other item, and a
     * position outside the list where getOrNull gives null, gets type 1.
     */
    override fun getItemViewType(position: Int): Int {
        val item = products.getOrNull(position)
        return when {
            item is PaywallProductInfo.Subscription && item.hasOffer() -> {
                2
            }

            else -> {
                1
            }
        }
    }

    /**
     * The viewType values must match those returned by getItemViewType; any other value throws.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            2 -> {
                SubscriptionViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_subscription_1, parent, false),
                )
            }

            1 -> {
                SimpleViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.item_subscription, parent, false),
                )
            }

            else -> {
                throw IllegalArgumentException("Unknown view type: $viewType")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // An out-of-range position returns early and leaves the holder with whatever it showed
        // before.
        val item = products.getOrNull(position) ?: return
        val productId = item.productId
        val scene = item.findPaymentScene()
        // For example, productId "vip_month" with activityId 12 gives "vip_month12"; a null scene
        // or activityId is written by the template as "null".
        val key = "$productId${scene?.activityId}"
        // Report each product option only once per key
        trackedKeys?.let {
            if (!it.contains(key)) {
                // The cases are checked in order, so an incentive product is reported as
                // LowestInsert even when it is also an offer subscription.
                RechargeReport.reportShowOption(
                    entrance,
                    when {
                        item.isIncentiveProduct() -> {
                            OrderFrom.LowestInsert
                        }

                        item is PaywallProductInfo.Subscription && item.hasOffer() -> {
                            OrderFrom.VipRecharge
                        }

                        else -> orderFrom
                    },
                    item,
                    position
                )
                it.add(key)
            }
        }
        badgeCount?.let {
        }
        when (holder) {
            is SubscriptionViewHolder -> {
                val discountText = holder.discountText
                val priceText = holder.priceText
                val originalPriceText = holder.originalPriceText
                val descriptionText = holder.descriptionText
                when (item) {
                    is PaywallProductInfo.Subscription -> {
                        // A holder can be bound again without being recycled, so the old timer
                        // must stop first; otherwise two timers would write into the same hour,
                        // minute and second views.
                        holder.countDownTimer?.cancel()
                        holder.countDownTimer = null
                        holder.itemView.setBackgroundColor(Color.TRANSPARENT)
                        holder.run {
                            val storePrice = item.storePrice
                            val offersStorePrice = item.offersStorePrice
                            val periodSign = item.periodSign
                            titleText.text = item.name
                            descriptionText.text = item.description.orEmpty()
                            // A periodSign of "month" becomes "/MONTH"; a null periodSign leaves
                            // the period view empty.
                            val sign = periodSign?.let { "/" + it.uppercase() } ?: ""
                            periodText.text = sign
                            // The offer layout needs both hasOffer() and a non-null offer price;
                            // without either one, the row falls back to the plain store price.
                            if (item.hasOffer() && offersStorePrice != null) {
                                val salePrice = offersStorePrice.formatted
                                priceText.text = salePrice
                                originalPriceText.text = storePrice.formatted
                                originalPriceText.paintFlags =
                                    originalPriceText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG

                                discountText.text =
                                    itemView.context.getString(
                                        R.string.percent_off,
                                        item.getDiscountPercent()
                                    )

                                val subPrice = offersStorePrice.formatted
                                // This replaces the description set above. Whitespace is stripped
                                // from the prices, so "US$ 4.99" becomes "US$4.99". The middle
                                // argument joins the offer length and the lowercased period, such
                                // as "3 month".
                                descriptionText.text =
                                    itemView.context.getString(
                                        R.string.subscription_pay_sign,
                                        subPrice.filter { !it.isWhitespace() },
                                        "${item.offerDurationCount} ${item.periodSign.orEmpty().lowercase()}",
                                        "${storePrice.formatted.filter { !it.isWhitespace() }}/${periodSign}",
                                    )
                                // The timer takes the three time views and the remaining offer
                                // time from getOfferRemainingMs, and it only starts counting when
                                // start2 is called on the next line.
                                holder.countDownTimer =
                                        CountdownView(
                                                hoursText,
                                                minutesText,
                                                secondsText,
                                            item.getOfferRemainingMs(),
                                                null,
                                            )
                                holder.countDownTimer!!.start2()
                            } else {
                                // Every offer field is reset here because this holder may have
                                // shown an offer product before.
                                priceText.text = storePrice.formatted
                                originalPriceText.text = ""
                                discountText.text = ""
                                descriptionText.text = item.description.orEmpty()
                                hoursText.text = "00"
                                minutesText.text = "00"
                                secondsText.text = "00"
                            }
                        }
                    }
                    else -> {}
                }
                // The holder stays in boundHolders until onViewRecycled removes it.
                boundHolders.add(holder)
            }

            is SimpleViewHolder -> {
                when (item) {
                    is PaywallProductInfo.Subscription -> {
                        // originalPriceText is nullable because findViewById returns null when the
                        // plain layout has no tv_original_price, and then the safe call skips the
                        // assignment.
                        holder.itemView.setBackgroundColor(Color.TRANSPARENT)
                        holder.run {
                        val storePrice = item.storePrice
                            titleText.text = item.name
                            descriptionText.text = item.description.orEmpty()
                            priceText.text = storePrice.formatted
                            periodText.text = item.periodSign?.let { "/" + it.uppercase() } ?: ""
                            originalPriceText?.text = storePrice.formatted
                        }
                    }
                    else -> {}
                }
            }

            else -> return
        }
        // A new listener is built on every bind, so it always carries the holder, this adapter and
        // the item the row shows now.
        holder.itemView.setOnClickListener(
            ProductItemClickListener(
            holder,
            this,
            item
            ),
        )
    }

    /**
     * This stops the countdown of a recycled offer row, so it cannot keep updating views that are
     * about to show another product.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is SubscriptionViewHolder) {
            holder.countDownTimer?.cancel()
            holder.countDownTimer = null
            boundHolders.remove(holder)
        }
    }

    /**
     * Looks up every view once when the holder is created; onBindViewHolder writes to these fields
     * directly.
     */
    class SubscriptionViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        init {
            val imageView: ImageView = itemView.findViewById(R.id.iv_icon)
        }

        val titleText: TextView = itemView.findViewById(R.id.tv_name)
        val descriptionText: TextView = itemView.findViewById(R.id.tv_description)
        val priceText: TextView = itemView.findViewById(R.id.tv_price)
        val periodText: TextView = itemView.findViewById(R.id.tv_period)
        val originalPriceText: TextView = itemView.findViewById(R.id.tv_original_price)
        val discountText: TextView = itemView.findViewById(R.id.tv_discount)
        val hoursText: TextView = itemView.findViewById(R.id.tv_hours)
        val minutesText: TextView = itemView.findViewById(R.id.tv_minutes)
        val secondsText: TextView = itemView.findViewById(R.id.tv_seconds)
        /**
         * This is set only while an offer countdown belongs to this holder and is null after a
         * cancel or after a non-offer bind.
         */
        var countDownTimer: CountdownView? = null
    }

    /**
     * Holds the views of the plain layout, which has no discount or countdown views.
     */
    class SimpleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.tv_name)
        val descriptionText: TextView = itemView.findViewById(R.id.tv_description)
        val priceText: TextView = itemView.findViewById(R.id.tv_price)
        val periodText: TextView = itemView.findViewById(R.id.tv_period)
        val originalPriceText: TextView? = itemView.findViewById(R.id.tv_original_price)
    }
}
