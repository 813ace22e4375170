/*
 * Builds a paywall product list for a RecyclerView, in this row order: an optional count header,
 * the subscription products, the offer products, the coin products, and one trailing checkbox row.
 * getItemViewType turns a position into a view type by subtracting the header and the section
 * sizes in turn, and onBindViewHolder repeats that arithmetic to find the product for a row.
 * Binding reports each product's exposure once per key and attaches a click action through
 * ClickBinder. It also starts a CountdownView for rows that show an offer. Holders that own a
 * timer are kept in boundHolders, so onViewRecycled and cancelCountdowns can stop their timers.
 * updateProducts, setOfferProducts and removeOffer change the lists and then notify the adapter,
 * so the position math stays in step with getItemCount.
 */
package adapter

import android.annotation.SuppressLint
import android.graphics.Color
import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.RecyclerView
import app.service.AdStatus
import app.click.ClickAction
import app.countdown.CountdownView
import app.payment.OrderFrom
import app.payment.ReportEntrance
import app.recharge.RechargeReport
import util.DensityUtil
import utils.ViewVisibilityUtils
import app.widgets.ClickBinder
import adapter.ProductClickAction as CoinClickListener
import adapter.CoinClick as CoinClickAction
import adapter.VipOptionClick as SubscriptionClickListener
import adapter.VipOptionPaymentClick as CompactSubscriptionClickListener
import adapter.SubscriptionClick as CompactClickAction
import adapter.VipOptionTapClick as FullSubscriptionClickListener
import adapter.SubscriptionTapClick as FullSubscriptionClickAction
import adapter.FirstOptionClick as OfferClickListener
import adapter.ProductInfoClick as OfferClickAction
import adapter.AutoPayCheckListener as CheckChangeListener
import com.white.light.valvora.R
import com.white.light.valvora.iap.paywall.PaywallProductInfo

/**
 * offerProducts is an ArrayList that setOfferProducts and removeOffer change in place, so anyone
 * else holding the same list sees those changes. coinProducts and subscriptionProducts are
 * replaced as whole lists by updateProducts. retryAction is called each time the agreement row is
 * clicked, and its result goes into the click report.
 */
class ProductListAdapter(
    var entrance: ReportEntrance,
    val orderFrom: OrderFrom,
    var coinProducts: List<PaywallProductInfo>,
    val offerProducts: ArrayList<PaywallProductInfo>,
    var subscriptionProducts: List<PaywallProductInfo>,
    val onProductClick: (PaywallProductInfo, Int) -> Unit,
    val hasHeader: Boolean,
    val retryAction: (() -> AdStatus?)?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * getItemViewType returns these values and onCreateViewHolder turns each one into a holder
     * class; any other value makes onCreateViewHolder throw.
     */
    companion object {
        private const val VIEW_TYPE_COUNT = 0        // 数字区域
        private const val VIEW_TYPE_COIN = 1         // 虚拟币区域
        private const val VIEW_TYPE_SUBSCRIPTION = 2 // 完整订阅区域
        private const val VIEW_TYPE_OFFER = 3
        private const val VIEW_TYPE_CHECKBOX = 4 // 勾选框区域
        private const val VIEW_TYPE_COMPACT_SUB = 5 // 带优惠的订阅区域
    }

    // 数字区域数据
    var topCountValue: Int? = null
    /**
     * The header bind writes topCountValue and bottomCountValue only when they are non-null; a
     * null leaves that TextView's current text, which may come from an earlier bind.
     */
    var bottomCountValue: Int? = null
    /**
     * Exposure reports are sent only while this is non-null; with null, reportExposure's check
     * gives null rather than false and nothing is reported or recorded.
     */
    var reportedKeys: ArrayList<String>? = null
    /**
     * SubscribeStyleProvider is invoked once, on first access, and the value is then fixed for the
     * adapter's life. Values 1 and 2 select the compact layouts, and value 2 also makes
     * updateProducts highlight the first subscription.
     */
    val styleLazy = lazy { SubscribeStyleProvider().invoke() }
    fun isCompactLayout(): Boolean = styleLazy.value == 1 || styleLazy.value == 2
    /**
     * Holds the timer-owning holders (detailed, full subscription and offer rows) that have been
     * bound and not yet recycled, so cancelCountdowns can reach their running timers.
     */
    val boundHolders = mutableSetOf<ProductViewHolder>()
    /**
     * Compared with holder.bindingAdapterPosition, so it is an adapter position that counts the
     * header, not an index into a product list.
     */
    var highlightPosition: Int? = null
    /**
     * Used only for the agreement-click report: it takes the first coin product, otherwise the
     * first subscription, and never looks at offer products.
     */
    fun firstProduct(): PaywallProductInfo? = when {
        coinProducts.isNotEmpty() -> coinProducts[0]
        subscriptionProducts.isNotEmpty() -> subscriptionProducts[0]
        else -> null
    }

    /**
     * Sets the checkbox's checked state on every bind of the checkbox row.
     */
    var autoRenew: Boolean = true

    /**
     * Checks run top to bottom and the first match wins. An ActivityOffersCoin always maps to
     * FirstRecharge, even if it is also an incentive product, and anything unmatched falls back to
     * the constructor's orderFrom.
     */
    fun resolveOrderSource(product: PaywallProductInfo): OrderFrom = when {
        product is PaywallProductInfo.ActivityOffersCoin -> OrderFrom.FirstRecharge
        product.isIncentiveProduct() -> OrderFrom.LowestInsert
        product is PaywallProductInfo.Subscription && product.hasOffer() -> OrderFrom.VipRecharge
        else -> orderFrom
    }

    override fun getItemCount(): Int {
        // The trailing +1 is the checkbox row, which is always present. With a header, 2
        // subscriptions, 1 offer and 3 coins this gives 1+3+2+1+1 = 8 rows.
        val itemCount = (if (hasHeader) 1 else 0) + coinProducts.size + subscriptionProducts.size + offerProducts.size + 1
        return itemCount
    }

    /**
     * Each branch tests against a running total of the earlier sections. With a header, 2
     * subscriptions, 1 offer and 3 coins: position 0 is the count row, 1–2 are subscriptions, 3 is
     * the offer, 4–6 are coins and 7 is the checkbox.
     */
    override fun getItemViewType(position: Int): Int {
        val headerOffset = if (hasHeader) 1 else 0
        return when {
            // 第一个位置显示数字区域
            hasHeader && position == 0 -> VIEW_TYPE_COUNT
            position < subscriptionProducts.size + headerOffset -> {
                val product = subscriptionProducts.getOrNull(position - headerOffset)
                // A subscription gets the compact-offer type only in a compact style and only when
                // it has an offer. Every other subscription row is VIEW_TYPE_SUBSCRIPTION, whose
                // holder class then depends on the style as well.
                if (isCompactLayout() && product is PaywallProductInfo.Subscription && product.hasOffer()) {
                    VIEW_TYPE_COMPACT_SUB
                } else {
                    VIEW_TYPE_SUBSCRIPTION
                }
            }
            // Offers sit between subscriptions and coins. onBindViewHolder and removeOffer
            // subtract the sections in the same order, so a change here has to be made there too.
            position < subscriptionProducts.size + headerOffset + offerProducts.size -> VIEW_TYPE_OFFER
            position < subscriptionProducts.size + headerOffset + offerProducts.size + coinProducts.size -> VIEW_TYPE_COIN
            else -> VIEW_TYPE_CHECKBOX // 最后一个位置
        }
    }

    class CountViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val topCountText: TextView = itemView.findViewById(R.id.tvPrice)
        val bottomCountText: TextView = itemView.findViewById(R.id.tvBottomCount)
    }

    class CoinViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val priceText: TextView = itemView.findViewById(R.id.tvPrice)
        val badgeText: TextView = itemView.findViewById(R.id.tvBadge)
        val badgeGroup: Group = itemView.findViewById(R.id.gpLabel)
        val amountText: TextView = itemView.findViewById(R.id.tvAmount)
        /**
         * Nullable, so a coin layout without this view still binds; every write to it goes through
         * a safe call.
         */
        val bonusText: TextView? = itemView.findViewById(R.id.tvBonus)
    }

    /**
     * Base class for the rows that own a countdown. The three text views are the ones
     * CountdownView writes to. countdownTimer is cancelled and cleared on rebind, on recycle and
     * in cancelCountdowns, so a reused holder never has two timers writing to the same views.
     */
    open class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val titleText: TextView = itemView.findViewById(R.id.tvHours)
        val subtitleText: TextView = itemView.findViewById(R.id.tvMinutes)
        val priceValueText: TextView = itemView.findViewById(R.id.tvSeconds)
        var countdownTimer: CountdownView? = null
    }

    /**
     * Not a ProductViewHolder, so it has no timer, is never added to boundHolders, and
     * onViewRecycled skips it.
     */
    class CompactViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val compactTitleText: TextView = itemView.findViewById(R.id.tvProductName)
        val compactSubtitleText: TextView = itemView.findViewById(R.id.tvDescription)
        val compactPriceText: TextView = itemView.findViewById(R.id.tvDiscountedPrice)
        val compactPeriodText: TextView = itemView.findViewById(R.id.tvPeriod)
        val compactSavingsText: TextView? = itemView.findViewById(R.id.tvOriginalPrice)
    }

    // 完整样式订阅ViewHolder
    class SubscriptionViewHolder(itemView: View) : ProductViewHolder(itemView) {
        // 基种信息
        val planNameText: TextView = itemView.findViewById(R.id.tvProductName)
        /**
         * Each property looks up its own view id when the holder is created, so the inflated
         * layout must contain every id except llBonusRow, which may be missing.
         */
        val priceLabelText: TextView = itemView.findViewById(R.id.tvPriceLabel)
        val discountedPriceText: TextView = itemView.findViewById(R.id.tvOfferTip)
        val originalPriceText: TextView = itemView.findViewById(R.id.tvAmount)
        val periodText: TextView = itemView.findViewById(R.id.tvPeriodUnit)
        val savingsText: TextView = itemView.findViewById(R.id.tvOriginalPrice)
        val bonusRow: View? = itemView.findViewById(R.id.llBonusRow)
        val bonusText = itemView.findViewById<TextView>(R.id.tvSavings)
    }

    // 带倒计时的订阅ViewHolder
    class DetailedViewHolder(itemView: View) : ProductViewHolder(itemView) {
        // 基种信息
        val planName: TextView = itemView.findViewById(R.id.tvProductName)
        /**
         * Built for VIEW_TYPE_COMPACT_SUB rows, which only compact-style subscriptions with an
         * offer receive. Its binding fills the same views whether or not an offer exists.
         */
        val priceLabel: TextView = itemView.findViewById(R.id.tvDescription)
        val discountedPrice: TextView = itemView.findViewById(R.id.tvDiscountedPrice)
        val periodLabel: TextView = itemView.findViewById(R.id.tvPeriod)
        val originalPrice: TextView = itemView.findViewById(R.id.tvOriginalPrice)
        val savingsLabel: TextView = itemView.findViewById(R.id.tvSavings)
        val icon: ImageView = itemView.findViewById(R.id.ivCarIcon)
    }

    class OfferViewHolder(itemView: View) : ProductViewHolder(itemView) {
        val offerTitleText: TextView = itemView.findViewById(R.id.tvProductName)
        val offerPriceText: TextView = itemView.findViewById(R.id.tvOfferPrice)
        val offerBonusText: TextView = itemView.findViewById(R.id.tvOfferBonus)
        val offerDiscountText: TextView = itemView.findViewById(R.id.tvOfferDiscount)
        /**
         * In the offer row this view shows the store price, and it is the only view the click
         * action is bound to.
         */
        val offerCountdownText: TextView = itemView.findViewById(R.id.tvAmount)
    }

    /**
     * This row is always last. Its listener gets both the adapter and the holder.
     */
    inner class CheckboxViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val checkBox: CheckBox = itemView.findViewById(R.id.checkbox)
        val checkRow: View = itemView.findViewById(R.id.cvUserAgreement)
    }

    fun reportExposure(product: PaywallProductInfo, position: Int) {
        val productId = product.productId
        val paymentScene = product.findPaymentScene()
        // The key is productId followed by the payment scene's activityId. A null scene adds the
        // text "null", so the same product in different activity scenes is reported separately,
        // and the same product and scene only once.
        val key = "$productId${paymentScene?.activityId}"
        // 只有不存在这个key时才执行上报
        if (reportedKeys?.contains(key) == false) {
            // The reported position excludes the header, so the first subscription is reported as
            // 0 whether or not a header exists.
            RechargeReport.reportShowOption(entrance, resolveOrderSource(product), product, position)
            reportedKeys?.add(key)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_COUNT -> {
                CountViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_count, parent, false))
            }

            VIEW_TYPE_COIN -> {
                CoinViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_coin, parent, false))
            }

            // Inflates the compact subscription layout but wraps it in DetailedViewHolder, the
            // holder with countdown and strike-through handling.
            VIEW_TYPE_COMPACT_SUB -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_product_compact_subscription, parent, false)
                DetailedViewHolder(view)
            }

            // In a compact style the detailed layout goes into the plain CompactViewHolder;
            // otherwise the full layout gets SubscriptionViewHolder. The two isCompactLayout
            // checks read the same cached style, so they always agree.
            VIEW_TYPE_SUBSCRIPTION -> {
                val layoutId = if (isCompactLayout()) {
                    R.layout.item_product_detailed_subscription
                } else {
                    R.layout.item_product_full_subscription
                }
                val view = LayoutInflater.from(parent.context).inflate(layoutId, parent, false)

                if (isCompactLayout()) {
                    CompactViewHolder(view)
                } else {
                    SubscriptionViewHolder(view)
                }
            }
            // 返回OfferViewHolder
            VIEW_TYPE_OFFER -> {
                OfferViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_offer, parent, false))
            }

            VIEW_TYPE_CHECKBOX -> {
                CheckboxViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_product_checkbox, parent, false))
            }

            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    /**
     * Rows find their product through holder.bindingAdapterPosition and not through the position
     * parameter. When that is RecyclerView.NO_POSITION (-1), the computed index falls outside the
     * list, and the range checks return before anything is bound.
     */
    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        @SuppressLint("RecyclerView") position: Int
    ) {
        // Every index below subtracts this offset and the sizes of the earlier sections, in the
        // same order getItemViewType uses.
        val headerOffset = if (hasHeader) 1 else 0
        when (holder) {
            is CountViewHolder -> {
                // 数字区域
                if (topCountValue != null) {
                    holder.topCountText.text = topCountValue.toString()
                }
                if (bottomCountValue != null) {
                    holder.bottomCountText.text = bottomCountValue.toString()
                }
            }

            is CoinViewHolder -> {
                // 虚拟币区域
                val coinIndex =
                    holder.bindingAdapterPosition - headerOffset - subscriptionProducts.size - offerProducts.size
                // Example: header, 2 subscriptions, 1 offer, adapter position 4 → 4−1−2−1 = index
                // 0, the first coin.
                if (coinIndex !in 0 until coinProducts.size) return
                val coinProduct = coinProducts[coinIndex]
                reportExposure(coinProduct, holder.bindingAdapterPosition - headerOffset)
                // Both sides include the header, so the comparison is done in adapter positions.
                val highlighted = highlightPosition == holder.bindingAdapterPosition
                // A new listener object is created on every bind, from this adapter, the holder
                // and the header offset.
                val clickListener = CoinClickListener(this, holder, headerOffset)
                val badgeGroup = holder.badgeGroup
                val bonusText = holder.bonusText
                when (coinProduct) {
                    is PaywallProductInfo.Coin -> {
                        holder.priceText.text = coinProduct.getCoins().toString()
                        // badge
                        val maxVouchers = coinProduct.getMaxVouchers()
                        // The badge group appears only for a positive voucher count; zero or
                        // negative hides it.
                        if (maxVouchers > 0) {
                            holder.badgeText.text = maxVouchers.toString()
                            badgeGroup.visibility = View.VISIBLE
                        } else {
                            badgeGroup.visibility = View.GONE
                        }

                        // Non-Coin products in the coin section leave every view of the row as the
                        // previous bind left it.
                        holder.amountText.text = coinProduct.storePrice.formatted
                        // Bonus display logic
                        val bonusDisplay = coinProduct.bonus
                        // 初始 bonus 默认值
                        var maxBonusDisplay = coinProduct.vouchers
                        // Starts with the product's own vouchers as the value to beat and its own
                        // bonus text. Each payment method whose finalBonus is strictly greater
                        // takes over. Example: vouchers 10 and methods with finalBonus 5, 20, 20 →
                        // the first method with 20 wins, and its bonus text is shown.
                        var faithBonusBuyDisplay = bonusDisplay
                        coinProduct.methods?.let {
                            for (item in it) {
                                val bonus = item.finalBonus
                                if (bonus != null && bonus > maxBonusDisplay) {
                                    maxBonusDisplay = bonus
                                    faithBonusBuyDisplay = item.bonus
                                }
                            }
                        }
                        // Only the text of the winning bonus is shown, with a "+" in front. A null
                        // or empty text hides the view.
                        if (!faithBonusBuyDisplay.isNullOrEmpty()) {
                            bonusText?.text = "+$faithBonusBuyDisplay"
                            bonusText?.visibility = View.VISIBLE
                            // Incentive products get the red style with a leading coin icon and
                            // 2dp icon padding. Other products clear the icons and use the
                            // secondary text colour, so a recycled row does not keep the red
                            // style.
                            val bonusColor = if (coinProduct.isIncentiveProduct()) {
                                bonusText?.setBackgroundResource(R.drawable.item_virtual_check)
                                bonusText?.setCompoundDrawablePadding(DensityUtil.dp(2))
                                bonusText?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_goods_cion_red, 0, 0, 0)
                                holder.itemView.context.getColor(R.color.color_red)
                            } else {
                                bonusText?.setBackgroundResource(R.drawable.item_virtual_no_check)
                                bonusText?.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                                holder.itemView.context.getColor(R.color.color_second_text)
                            }
                            bonusText?.setTextColor(bonusColor)
                        } else {
                            bonusText?.visibility = View.GONE
                        }
                        // 选中背景
                        if (highlighted) {
                            // Every bind sets one of the two backgrounds, so a recycled row never
                            // keeps a stale highlight.
                            holder.itemView.setBackgroundResource(R.drawable.item_product_full_subscription_offer_selected)
                        } else {
                            holder.itemView.setBackgroundResource(R.drawable.item_product_full_subscription_selected)
                        }

                        // The click action is bound to the whole row.
                        ClickBinder.bind(holder.itemView, CoinClickAction(clickListener, coinProduct))
                    }
                    else -> {}
                }
            }

            is CompactViewHolder -> {
                val product = holder.itemView
                // The margin is applied before the range check, so even a row that returns early
                // gets the margin for the current style.
                applyTopMargin(product)
                // 订阅区域
                val productIndex = holder.bindingAdapterPosition - headerOffset
                // The index is the adapter position minus the header only, because subscriptions
                // come first.
                if (productIndex !in 0 until subscriptionProducts.size) return
                val subscription = subscriptionProducts[productIndex]
                reportExposure(subscription, holder.bindingAdapterPosition - headerOffset)
                val highlighted = highlightPosition == holder.bindingAdapterPosition
                val clickListener = SubscriptionClickListener(holder, this, productIndex)

                when (subscription) {
                    is PaywallProductInfo.Subscription -> {
                        if (highlighted) {
                            holder.itemView.setBackgroundResource(R.drawable.item_radius_8dp_stroke_blue)
                        } else {
                            holder.itemView.setBackgroundColor(Color.TRANSPARENT)
                        }
                        val name = subscription.name
                        val periodSing = subscription.periodSign
                        val price = subscription.storePrice
                        holder.compactTitleText.text = name
                        holder.compactSubtitleText.text = subscription.description ?: ""
                        holder.compactPriceText.text = price.formatted
                        // The period sign is uppercased and shown after a slash; with no sign the
                        // label is empty.
                        holder.compactPeriodText.text = periodSing?.let { "/${it.uppercase()}" } ?: ""
                        holder.compactSavingsText?.text = price.formatted

                        // Unlike the other rows, this one builds the generic ClickAction with a
                        // leading 1 and the same listener/product pair.
                        val bind = ClickAction(1, clickListener, subscription)
                        ClickBinder.bind(holder.itemView, bind)
                    }
                    else -> {}
                }
            }

            is DetailedViewHolder -> {
                // Reached only for subscriptions that had an offer when getItemViewType ran; the
                // bind still checks hasOffer and offersStorePrice again.
                val product = holder.itemView
                applyTopMargin(product)
                // 订阅区域
                val productIndex = holder.bindingAdapterPosition - headerOffset
                // After an early return here, the holder is not added to boundHolders.
                if (productIndex !in 0 until subscriptionProducts.size) return
                val subscription = subscriptionProducts[productIndex]
                reportExposure(subscription, holder.bindingAdapterPosition - headerOffset)
                val highlighted = highlightPosition == holder.bindingAdapterPosition
                val clickListener = CompactSubscriptionClickListener(holder, this, productIndex)
                val savingsLabel = holder.savingsLabel
                val discountedPrice = holder.discountedPrice
                val originalPrice = holder.originalPrice
                val priceLabel = holder.priceLabel


                when (subscription) {
                    is PaywallProductInfo.Subscription -> {
                        // A reused holder may still have a timer from its earlier product. It is
                        // stopped before anything is rebound, so the old and new countdowns do not
                        // both write the three time views.
                        holder.countdownTimer?.cancel()
                        holder.countdownTimer = null

                        if (highlighted) {
                            holder.itemView.setBackgroundResource(R.drawable.item_radius_8dp_stroke_blue)
                        } else {
                            holder.itemView.setBackgroundColor(Color.TRANSPARENT)
                        }

                        // title+优惠
                        val name = subscription.name
                        val periodSing = subscription.periodSign
                        // offersStorePrice is the offer price shown large; storePrice is the
                        // regular price shown struck through.
                        val originalPriceValue = subscription.offersStorePrice
                        val price = subscription.storePrice
                        val description = subscription.description
                        holder.planName.text = name
                        priceLabel.text = description ?: ""
                        holder.periodLabel.text = periodSing?.let { "/${it.uppercase()}" } ?: ""
                        // The offer layout needs both hasOffer and a non-null offer price; if
                        // either is missing, the row uses the regular-price branch.
                        if (subscription.hasOffer() && originalPriceValue != null) {
                            // 活动价
                            discountedPrice.text = originalPriceValue.formatted
                            originalPrice.text = price.formatted
                            // The strike-through flag is OR-ed into the existing paint flags,
                            // which keeps the other flags such as anti-aliasing.
                            originalPrice.paintFlags = originalPrice.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                            savingsLabel.text = holder.itemView.context.getString(
                                R.string.coin_disount,
                                subscription.getDiscountPercent().toString()
                            )
                            // Replaces the description written just above. The arguments are the
                            // offer price with all whitespace removed (for example "US$ 4.99"
                            // becomes "US$4.99"), then offerDurationCount, a space and the
                            // lowercased periodSign, then the regular price without whitespace
                            // followed by "/" and the period sign.
                            priceLabel.text = holder.itemView.context.getString(
                                R.string.coin_custom_three,
                                originalPriceValue.formatted.filter { !it.isWhitespace() },
                                "${subscription.offerDurationCount} ${subscription.periodSign.orEmpty().lowercase()}",
                                price.formatted.filter { !it.isWhitespace() } + "/" + periodSing
                            )

                            // 设置倒计时
                            val endMillis = subscription.getOfferRemainingMs()
                            // The timer writes to the three time views inherited from
                            // ProductViewHolder and has no finish callback. It counts from
                            // getOfferRemainingMs and only begins when start2 is called.
                            holder.countdownTimer = CountdownView(
                                holder.titleText,holder.subtitleText, holder.priceValueText, endMillis,
                                null
                            )
                            holder.countdownTimer?.start2()
                        } else {
                            // 常规价
                            discountedPrice.text = price.formatted
                            // Empty text leaves the savings and original-price slots blank instead
                            // of hiding them.
                            originalPrice.text = ""
                            savingsLabel.text = ""
                            priceLabel.text = description ?: ""
                            // With no offer, no timer runs, so the three time views are set to
                            // fixed zero text.
                            holder.titleText.text = "00"
                            holder.subtitleText.text = "00"
                            holder.priceValueText.text = "00"
                        }

                        val bind = CompactClickAction(clickListener, subscription)
                        ClickBinder.bind(holder.itemView, bind)
                    }
                    else -> {}
                }
                // Added even when the product was not a Subscription, so cancelCountdowns still
                // reaches the holder.
                boundHolders.add(holder)
            }

            // 完整订阅区域
            is SubscriptionViewHolder -> {
                // Same index rule as the other subscription rows: adapter position minus the
                // header.
                val productIndex = holder.bindingAdapterPosition - headerOffset
                if (productIndex !in 0 until subscriptionProducts.size) return
                val subscription = subscriptionProducts[productIndex]
                reportExposure(subscription, holder.bindingAdapterPosition - headerOffset)
                val highlighted =
                    highlightPosition == holder.bindingAdapterPosition
                val clickListener = FullSubscriptionClickListener(holder, this, productIndex)
                val bonusRow = holder.bonusRow
                val savingsText = holder.savingsText
                val discountedPriceText = holder.discountedPriceText
                val periodText = holder.periodText
                val originalPriceText = holder.originalPriceText
                when (subscription) {
                    is PaywallProductInfo.Subscription -> {
                        // Stopped before rebinding, for the same reason as in the detailed row:
                        // the holder may be reused from another product.
                        holder.countdownTimer?.cancel()
                        holder.countdownTimer = null
                        // title+优惠
                        val name = subscription.name
                        val periodSing = subscription.periodSign
                        val originalPriceValue = subscription.offersStorePrice
                        val price = subscription.storePrice
                        val description: String? = subscription.description
                        holder.planNameText.text = name
                        holder.priceLabelText.text = description ?: ""
                        // With no period sign the unit view is hidden, not left blank; the show
                        // branch makes it visible again on reuse.
                        if (periodSing != null) {
                            ViewVisibilityUtils.show(periodText)
                            periodText.text = "/${  periodSing.uppercase()  }"
                        } else {
                            ViewVisibilityUtils.hide(periodText)
                        }
                        // The full layout uses its own pair of selected and unselected
                        // backgrounds, set on every bind.
                        if (highlighted) {
                            holder.itemView.setBackgroundResource(R.drawable.completion_sub_bg_select_other)
                        } else {
                            holder.itemView.setBackgroundResource(R.drawable.completion_sub_bg_other)
                        }
                        val bind = FullSubscriptionClickAction(clickListener, subscription)
                        ClickBinder.bind(holder.itemView, bind)
                        if (subscription.hasOffer()) {
                            // 活动价
                            originalPriceText.text = originalPriceValue!!.formatted
                            // In the full layout the text views swap roles: the amount view gets
                            // the offer price and the original-price view gets the struck-through
                            // regular price.
                            savingsText.text = price.formatted
                            savingsText.paintFlags = savingsText.paintFlags or Paint.STRIKE_THRU_TEXT_FLAG
                            holder.bonusText.text =
                                holder.itemView.context.getString(
                                    R.string.coin_disount,
                                    subscription.getDiscountPercent()
                                )
                            // Same three-argument format as the detailed row: whitespace-free
                            // offer price, count plus the lowercased period sign, and the
                            // whitespace-free regular price with "/" and the period sign.
                            discountedPriceText.text = holder.itemView.context.getString(
                                R.string.coin_custom_three,
                                originalPriceValue!!.formatted.filter { !it.isWhitespace() },
                                "${subscription.offerDurationCount} ${subscription.periodSign.orEmpty().lowercase()}",
                                price.formatted.filter { !it.isWhitespace() } + "/" + periodSing
                            )
                            discountedPriceText.visibility = View.VISIBLE
                            bonusRow?.visibility = View.VISIBLE
                            savingsText.visibility = View.VISIBLE
                            // 设置倒计时
                            val endMillis = subscription.getOfferRemainingMs()
                            // The countdown for an offer starts from getOfferRemainingMs and
                            // drives the three inherited time views.
                            holder.countdownTimer = CountdownView(
                                holder.titleText, holder.subtitleText, holder.priceValueText, endMillis,
                                null
                            )
                            holder.countdownTimer?.start2()
                        } else {
                            // 常规价
                            originalPriceText.text = price.formatted
                            // Without an offer the bonus row, the struck price and the offer tip
                            // are all hidden, and only the regular price stays in the amount view.
                            bonusRow?.visibility = View.GONE
                            savingsText.visibility = View.GONE
                            discountedPriceText.visibility = View.GONE
                        }
                    }
                    else -> {}
                }
                // Added whether or not a timer was started, so recycle and cancelCountdowns handle
                // every full subscription row the same way.
                boundHolders.add(holder)
            }

            // 活动显示优惠
            is OfferViewHolder -> {
                val offerTimeText = holder.offerCountdownText
                // Offers follow the subscriptions. Example: header, 2 subscriptions, adapter
                // position 3 → 3−1−2 = offer index 0.
                val offerIndex = holder.bindingAdapterPosition - headerOffset - subscriptionProducts.size
                if (offerIndex !in offerProducts.indices) return
                val coinProduct = offerProducts[offerIndex]
                reportExposure(coinProduct, holder.bindingAdapterPosition - headerOffset)
                val clickListener = OfferClickListener(this, position, holder, headerOffset)
                // Built on every bind and passed to the countdown as its finish callback; this is
                // the only row type whose timer has one.
                val finishAction = onOfferCountdownFinish(this, holder)
                when (coinProduct) {
                    is PaywallProductInfo.ActivityOffersCoin -> {
                        // A reused offer holder may carry the previous offer's timer, which is
                        // cancelled here before the new one is created.
                        holder.countdownTimer?.cancel()
                        holder.countdownTimer = null
                        // 设置各个文本元素
                        holder.offerTitleText.text = coinProduct.title
                        holder.offerPriceText.text = coinProduct.coins.toString()
                        // offerBonusText shows getCoinCount and offerDiscountText shows findBonus,
                        // each with a "+" in front, while offerPriceText shows coins.
                        holder.offerBonusText.text = "+" + coinProduct.getCoinCount().toString()
                        holder.offerDiscountText.text = "+" + coinProduct.findBonus()
                        offerTimeText.text = coinProduct.storePrice.formatted
                        // 设置点击事件
                        val bind = OfferClickAction(clickListener, coinProduct)
                        // Only the price text view is clickable in this row; taps elsewhere on the
                        // row do nothing.
                        ClickBinder.bind(offerTimeText, bind)
                        // 设置倒计时
                        val endOfferTime = coinProduct.remainingMs
                        // The countdown starts from remainingMs and calls finishAction when it
                        // ends.
                        holder.countdownTimer = CountdownView(
                            holder.titleText, holder.subtitleText, holder.priceValueText, endOfferTime,
                            finishAction
                        )
                        holder.countdownTimer?.start2()
                    }
                    else -> {}
                }
                // Tracked even when the product was not an ActivityOffersCoin, so the holder can
                // still be cleaned up.
                boundHolders.add(holder)
            }

            is CheckboxViewHolder -> {
                // 勾选框区域
                val checkBox = holder.checkBox
                // 1. 清除旧监听器
                checkBox.setOnCheckedChangeListener(null)
                // 2. 设置状态
                checkBox.isChecked = autoRenew
                // 3. 设置新监听器
                checkBox.setOnCheckedChangeListener(CheckChangeListener(this,holder))
                // The listener is cleared before isChecked is set above, so the programmatic
                // change does not call a listener left from an earlier bind. The new listener is
                // attached only after the state is set.
                val clickRow = holder.checkRow
                // retryAction is called on each click, not at bind time, and the report receives
                // null when no retryAction was given.
                clickRow.setOnClickListener { RechargeReport.reportRechargePopupClick(entrance, firstProduct(), "click_agreement", retryAction?.invoke()) }
            }
        }
    }

    /**
     * Only ProductViewHolder rows own timers. They are stopped and dropped from boundHolders here
     * so a recycled holder leaves no running countdown behind.
     */
    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        super.onViewRecycled(holder)
        if (holder is ProductViewHolder) {
            holder.countdownTimer?.cancel()
            holder.countdownTimer = null
            boundHolders.remove(holder)
        }
    }

    // 适配不同的上边距
    fun applyTopMargin(view: View) {
        val layoutParams = view.layoutParams
        // Parents whose layout params are not MarginLayoutParams get no change at all.
        val marginParams = layoutParams as? ViewGroup.MarginLayoutParams

        if (marginParams != null) {
            // Compact styles (1 or 2) use a 2dp top margin; every other style uses 0.
            val topMargin = if (isCompactLayout()) {
                // 紧凑样式：设置为 2dp
                DensityUtil.dp(2)
            } else {
                // 其他样式：设置为 0
                0
            }

            // 只有在值变化时才更新
            if (marginParams.topMargin != topMargin) {
                // The params are assigned back to the view so the change triggers a layout pass.
                // Skipping that when the value is unchanged avoids extra layout requests on every
                // bind.
                marginParams.topMargin = topMargin
                view.layoutParams = marginParams
            }
        }
    }

    // 设置offer数据
    @SuppressLint("NotifyDataSetChanged")
    fun setOfferProducts(offerProduct: List<PaywallProductInfo>) {
        // Cleared on every call, even when nothing else changes, because the offer count moves the
        // positions that highlightPosition refers to.
        highlightPosition = null

        when {
            // When offers already exist, the list is emptied and refilled, so an empty argument
            // removes them all. When both the old and new lists are empty, the method returns
            // without notifying.
            offerProducts.isNotEmpty() -> {
                offerProducts.clear()
                if (offerProduct.isNotEmpty()) offerProducts.addAll(offerProduct)
                notifyDataSetChanged()
            }

            offerProduct.isNotEmpty() -> {
                offerProducts.addAll(offerProduct)
                notifyDataSetChanged()
            }

            else -> return
        }
    }

    /**
     * Both lists are replaced by reference before notifyDataSetChanged, so getItemCount and
     * getItemViewType read the new sizes on the next layout.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun updateProducts(coinProducts: List<PaywallProductInfo>, subscriptionProducts: List<PaywallProductInfo>) {
        this.coinProducts = coinProducts
        this.subscriptionProducts = subscriptionProducts

        // 高亮第一个订阅商品
        if (styleLazy.value == 2 && subscriptionProducts.isNotEmpty()) {
            // Position 1 with a header and 0 without: in both cases the first subscription row,
            // because subscriptions directly follow the header.
            highlightPosition = if (hasHeader) 1 else 0
        } else {
            highlightPosition = null
        }

        // Notifies the whole list, so every visible row is rebound and timers restart with the new
        // products.
        notifyDataSetChanged()
    }

    // 移除特定商品
    fun removeOffer(position: Int) {
        if (offerProducts.isEmpty()) return
        // Expects an adapter position. Example: header, 2 subscriptions, position 4 → 4−1−2 =
        // offer index 1.
        val offerIndex = position - (if (hasHeader) 1 else 0) - subscriptionProducts.size
        if (offerIndex < 0 || offerIndex >= offerProducts.size) return
        offerProducts.removeAt(offerIndex)
        // The offer is removed from the list before the notify call, so getItemCount already
        // agrees with the removed row.
        notifyItemRemoved(position)
    }

    // 取消所有倒计时
    fun cancelCountdowns() {
        // Cancels the timers of every tracked holder and empties the set; a holder gets a new
        // timer only when it is bound again.
        if (boundHolders.isEmpty()) return
        boundHolders.forEach { holder ->
            holder.countdownTimer?.cancel()
            holder.countdownTimer = null
        }
        boundHolders.clear()
    }

}
