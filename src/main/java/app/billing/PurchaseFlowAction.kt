/*
 * Runs after the store product has been found. It tags the RevenueCat customer with the order,
 * user and device ids, then launches the purchase from the given activity with separate error and
 * success handlers. An offer is applied only when the requested storeOfferId matches the offer id
 * recorded on the created order. The activity is held weakly and checked before the purchase
 * starts. When it is gone or closing, only the loading indicator is hidden.
 */
package app.billing

import androidx.activity.ComponentActivity
import app.log.Logger3
import app.payment.OrderResult.SuccessResult
import app.payment.PaymentCallback
import app.payment.OrderManager.PaymentLoadingListener
import com.revenuecat.purchases.PurchaseParams
import com.revenuecat.purchases.Purchases
import com.revenuecat.purchases.ProductType
import com.revenuecat.purchases.models.GoogleSubscriptionOption
import com.revenuecat.purchases.models.StoreProduct
import com.revenuecat.purchases.purchaseWith
import com.white.light.valvora.device.DeviceIdManager
import com.white.light.valvora.login.model.UserPreferencesRepository
import java.lang.ref.WeakReference

/**
 * ❗该方法只支持谷歌
 */
internal class PurchaseFlowAction(
    private val paymentManager: PurchaseExecutor,
    private val loadingCallback: PaymentLoadingListener,
    private val thirdProductId: String,
    productId: String,
    private val callback: PaymentCallback,
    private val orderSuccess: SuccessResult,
    private val storeOfferId: String?,
    private val activity: ComponentActivity,
) : (StoreProduct) -> Unit {

    override fun invoke(storeProduct: StoreProduct) {
        val createOrderOfferId = orderSuccess.activityInfo?.offerId
        // A null storeOfferId, or one that differs from the order's offer id, gives null. For
        // example, "a" against "b" gives null, so a subscription falls back to its base plan.
        val resolvedOfferId = storeOfferId?.takeIf { it == createOrderOfferId }
        Logger3.d(
            "PaymentFlowManager",
            "purchaseGooglePlay offerId=$storeOfferId, createOrderOfferId=$createOrderOfferId, resolvedOfferId=$resolvedOfferId",
        )
        // The weak reference keeps this action from holding the activity alive while the purchase
        // is set up.
        val activityRef = WeakReference(activity)

        paymentManager.host.run {
            val orderId = orderSuccess.orderId
            val loginUserId = UserPreferencesRepository.getInstance().getUserId()
            val deviceId = DeviceIdManager.getInstance(getAppContext()).getDeviceId()
            DeviceIdManager.getInstance(getAppContext())
            val utdId = DeviceIdManager.getUtdid2()

            val attributes = mapOf(
                "order_id" to orderId,
                "user_id" to loginUserId,
                "device_id" to deviceId,
                "utdid" to utdId
            )
            // Attributes are set before purchasing. The sync is only requested here; the purchase
            // call follows directly rather than waiting for the sync callback.
            Purchases.sharedInstance.setAttributes(attributes)
            Purchases.sharedInstance.syncAttributesAndOfferingsIfNeeded(EmptySyncCallback())

            // Activity 已不存在、正在结束或已销毁时不发起购买，只关闭 loading
            val paramsActivity = activityRef.get()
            if (paramsActivity == null || paramsActivity.isFinishing || paramsActivity.isDestroyed) {
                hideLoading(loadingCallback)
            } else {
                // Both handlers get the same order id, store product id and thirdProductId, so
                // either outcome can be matched to the created order.
                Purchases.sharedInstance.purchaseWith(
                    buildPurchaseParams(paramsActivity, storeProduct, resolvedOfferId),
                    PurchaseErrorHandler(
                        orderId,
                        storeProduct.id,
                        thirdProductId,
                        paymentManager,
                        callback,
                        loadingCallback,
                    ),
                    PurchaseSuccessHandler(
                        orderId,
                        storeProduct.id,
                        thirdProductId,
                        paymentManager,
                        callback,
                        loadingCallback,
                    )
                )
            }
        }
    }

    // 订阅商品优先使用匹配 offerId 的优惠方案，找不到时退回基础方案
    private fun buildPurchaseParams(
        purchaseActivity: ComponentActivity,
        storeProduct: StoreProduct,
        offerId: String?,
    ): PurchaseParams {
        // Products that are not subscriptions are bought directly as the StoreProduct, and offerId
        // is ignored for them.
        val builder = if (storeProduct.type != ProductType.SUBS) {
            PurchaseParams.Builder(purchaseActivity, storeProduct)
        } else {
            val basePlan = storeProduct.subscriptionOptions?.basePlan
            if (!offerId.isNullOrEmpty()) {
                val option = storeProduct.subscriptionOptions
                    ?.filterIsInstance<GoogleSubscriptionOption>()
                    ?.firstOrNull { !it.isBasePlan && it.offerId == offerId }
                // When no Google non-base-plan option carries the requested offer id, the mismatch
                // is logged and sent to host.onError. The purchase still proceeds with the base
                // plan, or with the whole product if there is no base plan.
                if (option != null) {
                    PurchaseParams.Builder(purchaseActivity, option)
                } else {
                    val message = "buildPurchaseParams error,storeProduct=${storeProduct.id},offers=$offerId,option=null,use basePlan purchase"
                    Logger3.e("PaymentFlowManager", message)
                    paymentManager.host.onError(message)
                    if (basePlan != null) {
                        PurchaseParams.Builder(purchaseActivity, basePlan)
                    } else {
                        PurchaseParams.Builder(purchaseActivity, storeProduct)
                    }
                }
            } else {
                // With no offer id requested, the base plan is preferred, and the whole product is
                // used only when subscriptionOptions has no base plan.
                if (basePlan != null) {
                    PurchaseParams.Builder(purchaseActivity, basePlan)
                } else {
                    PurchaseParams.Builder(purchaseActivity, storeProduct)
                }
            }
        }
        return builder.build()
    }
}
