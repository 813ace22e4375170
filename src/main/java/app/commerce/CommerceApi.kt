/*
 * Retrofit interface for four commerce calls: creating and confirming an order, resolving offers
 * and loading paywall details. Each method POSTs its request object as the body to a fixed path
 * and returns an RxJava Single, imported as ApiCall, wrapping an ApiResponse; with the RxJava
 * adapter no request is sent until the Single is subscribed.
 */
package app.commerce

import io.reactivex.rxjava3.core.Single as ApiCall
import com.white.light.valvora.iap.net.OrderConfirmRequest
import com.white.light.valvora.iap.net.OrderConfirmResponse
import com.white.light.valvora.iap.net.OrderCreateRequest
import com.white.light.valvora.iap.net.OrderCreateResponse
import com.white.light.valvora.iap.net.PaywallDetailRequest
import com.white.light.valvora.iap.net.PaywallDetailResponse
import com.white.light.valvora.iap.net.ResolveOffersRequest
import com.white.light.valvora.iap.net.ResolveOffersResponse
import com.white.light.valvora.network.ApiResponse
import retrofit2.http.Body
import retrofit2.http.POST

/** 服务端下单/确权/版位解析/付费墙详情的 HTTP 接口（V1/V2）。 */
interface CommerceApi {
    @POST("/commerce/order/create/v1")
    fun createOrder(@Body req: OrderCreateRequest): ApiCall<ApiResponse<OrderCreateResponse>>

    @POST("/commerce/order/confirm/v1")
    fun confirmOrder(@Body req: OrderConfirmRequest): ApiCall<ApiResponse<OrderConfirmResponse>>

    /**
     * This is the only endpoint on a v2 path; the other three use v1.
     */
    @POST("/commerce/activity/offersresolve/v2")
    fun resolveOffers(@Body req: ResolveOffersRequest): ApiCall<ApiResponse<ResolveOffersResponse>>

    @POST("/commerce/paywall/detail/v1")
    fun paywallDetail(@Body req: PaywallDetailRequest): ApiCall<ApiResponse<PaywallDetailResponse>>
}
