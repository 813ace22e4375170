/*
 * Models three kinds of paywall product as one serializable sealed hierarchy: coin recharge,
 * subscription and time-limited activity coin pack. All three share ids, price, scene, type,
 * strategy and an optional list of payment methods. Coin and ActivityOffersCoin scan those methods
 * for the largest finalBonus to decide which voucher count or bonus text to show. Subscription and
 * ActivityOffersCoin store a countdown as a duration plus a starting SystemClock.elapsedRealtime
 * reading, and recompute the time left on every read. Base-class helpers derive the activity
 * scene, the live offer id, and flags for multiple methods or incentive strategies.
 */
package com.white.light.valvora.iap.paywall

import payment.ProductType2
import app.payment.Scene
import com.white.light.valvora.iap.net.Method
import paywall3.StoreProductPrice as StorePrice
import com.google.gson.annotations.SerializedName as JsonField
import java.io.Serializable

/**
 * 付费墙商品信息基类
 */
sealed class PaywallProductInfo : Serializable {
    abstract val productId: String // 商品基础标识
    abstract val thirdProductId: String // 商品第三方标识
    abstract val currency: String? // 货币代码
    abstract val storePrice: StorePrice // 商品原价
    abstract val paymentScene: Scene // 支付场景
    abstract val productType: ProductType2 // 商品类型：充值、订阅、活动充值
    abstract val offeringStrategy: String? // Offering 策略：对于活动来说是固定的
    abstract val methods: List<Method>? // 获取到的额外支付方式


    data class Coin(
        override val productId: String,
        override val thirdProductId: String,
        val name: String?, // 商品名称
        val description: String? = null, // 商品描述
        override val currency: String?, // 货币代码
        override val storePrice: StorePrice, // 商品原价
        override val paymentScene: Scene, // 支付场景
        @JsonField("productType")
        override val productType: ProductType2 = ProductType2.RECHARGE, // 商品类型
        override val offeringStrategy: String? = null,
        override val methods: List<Method>? = null, // 支付方式列表
        @JsonField("coins")
        private val coins: Int, // 金币数（基础金币数，不含额外奖励）
        val vouchers: Int = 0, // 代金券数量（基础代金券数，不含额外奖励）
        val bonus: String? = null, // 基础赠送说明（不含额外奖励，显示用）
    ) : PaywallProductInfo() {
        /**
         * 获取基础金币数
         */
        fun getCoins(): Int {
            return coins
        }
        
        /**
         * 获取实际应该展示的 vouchers 值
         * 返回基础 vouchers 值与 methods 中 finalBonus 的最大值
         */
        fun getMaxVouchers(): Int {
            // Starting from the base vouchers means the result is never below it, and a null or
            // empty methods list returns vouchers unchanged; for example vouchers 5 with
            // finalBonus values 3, null and 8 gives 8.
            var maxVouchers = vouchers
            methods?.forEach { method ->
                val finalBonus = method.finalBonus
                if (finalBonus != null && finalBonus > maxVouchers) {
                    maxVouchers = finalBonus
                }
            }
            return maxVouchers
        }
    }

    /**
     * 订阅商品信息
     */
    data class Subscription(
        override val productId: String,
        override val thirdProductId: String,
        val name: String?, // 商品名称
        val description: String? = null, // 商品描述
        override val currency: String?, // 货币代码
        override val storePrice: StorePrice, // 商品原价
        val offersStorePrice: StorePrice? = null, // 商品折扣价格
        override val paymentScene: Scene, // 支付场景
        @JsonField("productType")
        override val productType: ProductType2 = ProductType2.SUBS, // 商品类型
        override val offeringStrategy: String? = null,
        override val methods: List<Method>? = null, // 支付方式列表
        val tags: String? = null,
        /** 订阅周期标记 */
        val periodSign: String? = null,
        @JsonField("vipDate")
        private val vipDate: String, // VIP 时长描述
        val offerRemainMs: Long? = null, // 优惠结束剩余时间
        val offerRemainStartElapsedRealtime: Long = android.os.SystemClock.elapsedRealtime(), // 记录剩余时间的起点（用于计算已过去时间）
        val offerId: String? = null, // 优惠 ID
        val offerDurationCount: Int? = null, // 优惠持续周期
    ) : PaywallProductInfo() {
        /**
         * 获取VIP时长描述
         */
        fun getVipDate() = vipDate

        /**
         * 判断是否有优惠
         * 需要 offerId、offersStorePrice 存在，并且优惠剩余时间大于 0
         */
        fun hasOffer(): Boolean {
            // An empty offerId counts as no offer, the same as null.
            if (offerId.isNullOrEmpty() || offersStorePrice == null) {
                return false
            }

            // 仍有剩余时间才算作优惠
            return getOfferRemainingMs() > 0L
        }
        
        /**
         * 获取优惠的剩余时间
         */
        fun getOfferRemainingMs(): Long {
            // 未设置 offerRemainMs 时没有剩余时间
            if (offerRemainMs == null) {
                return 0L
            }
            
            val remainMs = offerRemainMs
            // elapsedRealtime counts from boot and ignores wall-clock changes, so editing the
            // device time does not move the countdown; the start value defaults to the moment the
            // object was constructed.
            val now = android.os.SystemClock.elapsedRealtime()
            
            // 已经过的时长 = now - offerRemainStartElapsedRealtime， 剩余时长 = offerRemainMs - 已经过的时长
            val elapsed = now - offerRemainStartElapsedRealtime
            // A start point later than now yields 0 instead of a remaining time larger than
            // offerRemainMs.
            if (elapsed < 0L) {
                return 0L
            }
            // For example offerRemainMs 60000 started 10000 ms ago gives 50000, while 70000 ms ago
            // gives -10000, which is clamped to 0 below.
            val remaining = remainMs - elapsed
            
            // 计算：剩余时间 = 开始时间 + 总时长 - 当前时间
            return if (remaining < 0L) 0L else remaining
        }
        
        /**
         * 获取折扣百分比，例如：20%
         */
        /** A copy whose offer countdown is taken again from now (a lapsed offer stays at 0). */
        fun refreshOfferCountdown(): Subscription =
            copy(offerRemainMs = offerRemainMs?.let { getOfferRemainingMs() }, offerRemainStartElapsedRealtime = android.os.SystemClock.elapsedRealtime())

        fun getDiscountPercent(): String? {
            if (!hasOffer()) {
                return null
            }
            
            val originalMicros = storePrice.amountMicros
            // The non-null assertion relies on hasOffer having already returned false when
            // offersStorePrice is null.
            val discountedMicros: Long = offersStorePrice!!.amountMicros
            // Integer division truncates toward zero: an original of 9990000 micros and a discount
            // of 7990000 gives 200000000 / 9990000 = 20, so the result is "20%".
            val discountPercent = ((originalMicros - discountedMicros) * 100) / originalMicros
            return "$discountPercent%"
        }
    }

    /**
     * 活动
     */
    data class ActivityOffersCoin(
        override val productId: String,
        override val thirdProductId: String,
        val name: String?, // 商品名称
        val description: String? = null, // 商品描述
        override val currency: String?, // 货币代码
        override val storePrice: StorePrice, // 商品原价
        override val paymentScene: Scene, // 支付场景
        override val productType: ProductType2, // 商品类型
        override val offeringStrategy: String? = null,
        override val methods: List<Method>?, // 支付方式

        // 活动独有字段
        val coins: Int, // 金币数
        val vouchers: Int?, // 代金券
        val bonus: String?, // 额外数量说明
        val remainMs: Long, // 限时活动剩余时间
        val remainStartElapsedRealtime: Long,
        val title: String?,
    ) : PaywallProductInfo() {

        /**
         * The count is built from vouchers (null treated as 0) and the methods' finalBonus values,
         * not from coins; it returns the larger of vouchers and the biggest finalBonus.
         */
        fun getCoinCount(): Int {
            var count = vouchers ?: 0
            methods?.forEach {
                val finalBonus = it.finalBonus
                if (finalBonus != null && finalBonus > count) {
                    count = finalBonus
                }
            }
            return count
        }

        /**
         * Returns the bonus text paired with the strictly largest finalBonus above vouchers, so
         * ties keep the earlier method; for example vouchers 2 with methods (5, "A") and (5, "B")
         * gives "A". If no method exceeds vouchers, the product's own bonus text is returned.
         */
        fun findBonus(): String? {
            var maxValue = vouchers ?: 0
            var name = bonus
            methods?.forEach {
                val finalBonus = it.finalBonus
                if (finalBonus != null && finalBonus > maxValue) {
                    maxValue = finalBonus
                    name = it.bonus
                }
            }
            return name
        }

        /**
         * 对外暴露的剩余可用毫秒数：
         * - 若起点在未来，返回 0
         * - 结束时间 = start + remainMs，当前时间 = SystemClock.elapsedRealtime()
         */
        val remainingMs: Long
            get() {
                val now = android.os.SystemClock.elapsedRealtime()
                // Unlike Subscription, the start is a required constructor value, but clamping
                // works the same way: a future start or an elapsed end both give 0.
                if (now < remainStartElapsedRealtime) return 0L
                val end = remainStartElapsedRealtime + remainMs
                val left = end - now
                return if (left < 0L) 0L else left
            }
    }

    /**
     * 获取支付场景（统一通过 paymentScene 字段）
     */
    fun findPaymentScene(): Scene.Activity? {
        val scene = paymentScene
        // An Activity scene is returned directly. A Paywall scene returns its nested activity,
        // which may itself be null, and any other scene returns null.
        if (scene is Scene.Activity) {
            return scene
        }

        if(scene is Scene.Paywall) {
            return scene.activity
        }
        return null
    }

    /**
     * 获取优惠ID（仅对 Subscription 类型有效）
     */
    fun findOfferId(): String? {
        return if (this is Subscription) {
            // The offer id is returned only while hasOffer holds, so an expired countdown gives
            // null even when offerId is set.
            if (this.hasOffer()) this.offerId else null
        } else {
            null
        }
    }

    /**
     * 检查是否有多种支付方式
     */
    fun hasMultipleMethods(): Boolean {
        // Only the size > 1 test decides the result, so it is true for two or more methods and
        // false for null, empty or a single method.
        return methods != null && methods!!.isNotEmpty() && methods!!.size > 1
    }
    
    /**
     * 检查是否是Incentive商品（包括IncentiveRecharge和新用户激励）
     * 判断依据：offeringStrategy 为两种固定的激励策略之一
     */
    fun isIncentiveProduct(): Boolean {
        // An exact string comparison against two fixed strategy names; a null or any other
        // strategy gives false.
        return offeringStrategy == "paywall_incentive_second_v1" || offeringStrategy == "paywall_first_recharge_v1"
    }
}
