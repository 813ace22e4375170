/*
 * Serves a web-page purchase call: it checks that a live ComponentActivity is held, parses the
 * JSON payload into RechargeRequest, picks an activity or paywall Scene, and starts a Google Play
 * purchase through OrderManager. Results come back through a PaymentCallback that answers the
 * page's JSBridgeCallback once per outcome, shows a toast on cancel and most failures, and calls
 * postRechargeResult with a status string. A loading dialog is created on demand by the loading
 * listener and kept in a captured local variable across its calls. Before launch, bad input is
 * answered with -3 and a missing activity or unexpected exception with -4.
 */
package com.white.light.valvora.jsb.impl

import appcontext.AppContextHolder
import dialog.LoadingDialog
import toast.ToastUtil
import app.billing.GooglePlayProductPurchaseRequest as PurchaseRequest
import app.log.Logger3
import app.payment.OrderFrom
import app.payment.OrderManager
import app.payment.OrderSource
import app.payment.PaymentCallback
import app.payment.PaymentError
import app.payment.Scene
import com.google.gson.Gson
import com.white.light.valvora.R
import com.white.light.valvora.device.DeviceIdManager
import com.white.light.valvora.webview.JSBridgeCallback
import com.white.light.valvora.webview.JSBridgeHandler
import com.white.light.valvora.webview.JSCallbackResult
import app.service.HistoryManager
import locator.ServiceLocator
import android.app.Activity
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import java.lang.ref.WeakReference

/**
 * The activity is held only weakly, so each request re-checks it, and a cleared or finishing
 * activity ends the request with code -4.
 */
class PurchaseProductHandler(val activityRef: WeakReference<Activity>) : JSBridgeHandler {

    /**
     * 充值请求参数
     */
    data class RechargeRequest(
        val productId: String,
        val thirdProductId: String,
        val paywallId: String?,
        val version: String?,
        val checksum: String?,
        val activityId: String?,
        val activityInstanceId: String?,
        val discountId: String? = null
    )

    /**
     * 充值结果
     */
    data class RechargeResult(
        val status: String,
        val errorMsg: String? = null
    )

    @Suppress("TooGenericExceptionCaught", "SwallowedException")
    override fun handle(data: String, callback: JSBridgeCallback) {
        // 支付加载对话框，按需创建
        var paymentLoadingDialog: LoadingDialog? = null
        /**
         * Strings and toasts use the application context, not the activity, so payment callbacks
         * can still resolve text after the activity has gone.
         */
        val context = AppContextHolder.context
        try {
            val activity = activityRef.get()
            if (activity == null || activity.isFinishing) {
                callback.onError(JSCallbackResult(-4, "Activity is null or finishing"))
                return
            }
            // The purchase request below takes a ComponentActivity, so a plain Activity is
            // rejected before the payload is even read.
            if (activity !is ComponentActivity) {
                callback.onError(JSCallbackResult(-4, "Activity must be ComponentActivity"))
                return
            }

            if (data.isEmpty()) {
                callback.onError(JSCallbackResult(-3, "前端入参不能为空"))
                return
            }

            val request = try {
                Gson().fromJson(data, RechargeRequest::class.java)
            } catch (e: Exception) {
                Logger3.e("PurchaseProductHandler", "解析参数失败: ${e.message}")
                callback.onError(JSCallbackResult(-3, "参数解析失败: ${e.message}"))
                return
            }

            // Both product ids are required, plus at least one of activityId and paywallId; for
            // example activityId "a1" with no paywallId passes, and so does paywallId "7" alone.
            if (request.thirdProductId.isEmpty() || request.productId.isEmpty() ||
                (request.activityId.isNullOrEmpty() && request.paywallId.isNullOrEmpty())
            ) {
                callback.onError(JSCallbackResult(-3, "thirdProductId、productId、activityId或paywallId为必填参数"))
                return
            }

            // Only an activityId without a paywallId yields Scene.Activity; any paywallId yields
            // Scene.Paywall. The check above guarantees paywallId is non-empty in that branch. For
            // example, paywallId "12", version "3" and activityId "a1" give Paywall(12, 3,
            // checksum, Activity("a1", instanceId)). A non-numeric paywallId or version makes
            // toLong throw, and the outer catch reports it as -4.
            val scene = if (!request.activityId.isNullOrEmpty() && request.paywallId.isNullOrEmpty()) {
                Scene.Activity(request.activityId, request.activityInstanceId)
            } else {
                Scene.Paywall(
                    paywallId = request.paywallId!!.toLong(),
                    version = request.version?.toLong(),
                    checksum = request.checksum,
                    activity = if (!request.activityId.isNullOrEmpty()) {
                        Scene.Activity(request.activityId, request.activityInstanceId)
                    } else null
                )
            }

            // Success is answered through onResult, while cancel and failure go through onError
            // with code 0 and a RechargeResult status of "cancel" or "error".
            val paymentCallback = object : PaymentCallback {
                override fun onPaymentSuccess(orderId: String, isActiveRestore: Boolean) {
                    callback.onResult(JSCallbackResult(0, "success", RechargeResult("success")))
                    postRechargeResult("success")
                }

                override fun onPaymentCancelled(errorMsg: String) {
                    showToastOnMainThread(context.getString(R.string.pay_tos_cancel))
                    callback.onError(
                        JSCallbackResult(
                            0,
                            "用户取消支付: $errorMsg",
                            RechargeResult("cancel")
                        )
                    )
                    postRechargeResult("cancel")
                }

                override fun onPaymentFailed(
                    error: PaymentError,
                    errorMessage: String?,
                    isActiveRestore: Boolean
                ) {
                    // 根据错误类型显示对应的国际化提示
                    val text = when (error) {
                        // Known error kinds map to localized strings; any other kind falls back to
                        // the callback's message, and a null or empty message leaves text null, so
                        // no toast appears.
                        PaymentError.CreateOrderError,
                        PaymentError.NetworkError -> {
                            // 网络错误
                            context.getString(R.string.paywall_payment_network_error)
                        }
                        PaymentError.PaymentPendingError -> {
                            // 支付待处理
                            context.getString(R.string.paywall_payment_pending)
                        }
                        PaymentError.PurchaseError -> {
                            // 支付失败
                            context.getString(R.string.pay_tos_failpay)
                        }
                        PaymentError.BillingServiceUnavailable -> {
                            // 计费服务不可用
                            context.getString(R.string.paywall_payment_billing_service_unavailable)
                        }
                        PaymentError.StoreProblemError -> {
                            // 商店错误
                            context.getString(R.string.paywall_payment_store_error)
                        }
                        PaymentError.AlreadyOwned -> {
                            // 已拥有该商品
                            context.getString(R.string.pay_tos_repeat)
                        }
                        else -> {
                            // 使用回调中的错误消息
                            errorMessage?.takeIf { it.isNotEmpty() }
                        }
                    }

                    // 显示 Toast（如果有错误消息）
                    text?.let { showToastOnMainThread(it) }

                    // 回调给接入方
                    val appContext = AppContextHolder.context
                    DeviceIdManager.getInstance(appContext)
                    val utdid = DeviceIdManager.getUtdid2()
                    // The message falls back to the error's name when errorMessage is null. The
                    // detail string embeds errorMessage as is, so it can read "null, utdid=…"; the
                    // same detail goes to postRechargeResult.
                    callback.onError(
                        JSCallbackResult(
                            0,
                            errorMessage ?: error.name,
                            RechargeResult("error", "$errorMessage, utdid=${utdid}")
                        )
                    )
                    postRechargeResult("error", "$errorMessage, utdid=${utdid}")
                }
            }

            // The activity is read again from the weak reference because it may have been cleared
            // since the first check; the thrown exception becomes a -4 answer.
            val componentActivity = activityRef.get() as? ComponentActivity
                ?: throw IllegalStateException("Activity is no longer available")

            // 获取历史上下文中的 drama_id
            val dramaId: String? = ServiceLocator.get(HistoryManager::class.java)?.currentItem()?.dramaId

            // The purchase is tagged Incentive for both source and origin. It carries the drama id
            // of the current history item, which is null when there is no HistoryManager or item,
            // and passes discountId as the store offer only when non-empty.
            OrderManager.launchPurchase(
                PurchaseRequest(
                    activity = componentActivity,
                    productId = request.productId,
                    thirdProductId = request.thirdProductId,
                    scene = scene,
                    storeOfferId = request.discountId.takeIf { !it.isNullOrEmpty() },
                    orderSource = OrderSource.Incentive,
                    orderFrom = OrderFrom.Incentive,
                    triggerDramaId = dramaId,
                    callback = paymentCallback,
                    loadingCallback = object : OrderManager.PaymentLoadingListener {
                        // The dialog is created on the first show request and reused afterwards.
                        // Show requests that arrive once the activity is finishing or destroyed
                        // are ignored, while hide requests dismiss whatever dialog exists.
                        override fun showLoading(show: Boolean, cancelable: Boolean) {
                            if (show) {
                                val act = activityRef.get()
                                if (act != null && !act.isFinishing && !act.isDestroyed) {
                                    if (paymentLoadingDialog == null) {
                                        paymentLoadingDialog = LoadingDialog(act, null)
                                    }
                                    paymentLoadingDialog?.setLoadingCancelable(cancelable)
                                    paymentLoadingDialog?.show()
                                }
                            } else {
                                paymentLoadingDialog?.dismiss()
                            }
                        }
                    }
                )
            )
        } catch (e: Exception) {
            // Any exception thrown during setup or by launchPurchase itself is reported as -4 with
            // its message.
            callback.onError(JSCallbackResult(-4, e.message))
        }
    }

    /**
     * 在主线程显示 Toast
     * @param message 要显示的消息
     */
    fun showToastOnMainThread(message: String) {
        // Blank messages are dropped, and posting to the main looper lets payment callbacks on
        // other threads show the toast.
        if (message.isNotBlank()) {
            Handler(Looper.getMainLooper()).post {
                ToastUtil.show(AppContextHolder.context, message)
            }
        }
    }
}
