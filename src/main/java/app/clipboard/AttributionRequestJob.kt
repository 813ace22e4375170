package app.clipboard

import com.appsflyer.AppsFlyerLib
import com.white.light.valvora.attribution.AttributionAdData
import com.white.light.valvora.attribution.net.IngestData
import com.white.light.valvora.attribution.net.LandingRequest
import com.white.light.valvora.device.DeviceIdManager
import com.white.light.valvora.network.ApiResult
import com.white.light.valvora.network.subscribeResult
import com.white.light.valvora.network.toHttpError
import com.white.light.valvora.network.toSafeSingle

import appcontext.AppContextHolder
import callbacks.CallbackConsumer
import app.log.Logger3

import io.reactivex.rxjava3.functions.Function
import org.json.JSONObject

class AttributionRequestJob(
    private val clipStr: String,
    private val deeplink: String?,
    private val campaignParam: String?,
    private val extraParams: Map<String, Any>?,
    private val fbDeeplink: String?,
    private val ttDeeplink: String?,
    private val isFirstLaunch: Boolean,
    private val resultCallback: (AttributionAdData) -> Unit
) {
    /**
     * Suspends until the gaid is available, so the request never goes out without waiting for it.
     */
    suspend fun execute() {
        Logger3.d("AttributionHelper", 12, "doAttribution,start wait gaid", false)
        val gaid = GaidProvider.awaitGaid()
        val androidId =
            DeviceIdManager.getInstance(AppContextHolder.requireContext()).readAndroidId()

        // Null extraParams become an empty JSON object here, only for the log line.
        val afConversionData = JSONObject(extraParams ?: emptyMap<String, Any>())
        Logger3.d(
            "AttributionHelper",
            12,
            "doAttribution: " +
                    "clipStr=$clipStr, " +
                    "deeplink=$deeplink, " +
                    "ua=$campaignParam, " +
                    "gaid=$gaid, " +
                    "androidId=$androidId, " +
                    "afConversionData=$afConversionData, " +
                    "fbDeeplink=$fbDeeplink, " +
                    "ttDeeplink=$ttDeeplink",
            false
        )

        // In IngestData, null extraParams stay null rather than becoming an empty object string.
        val ingestData = IngestData(
            extraParams?.let { JSONObject(it).toString() },
            fbDeeplink,
            ttDeeplink
        )
        val appsFlyerUid = AppsFlyerLib.getInstance().getAppsFlyerUID(
            AppContextHolder.requireContext()
        )
        val request = LandingRequest(
            deeplink,
            clipStr,
            if (isFirstLaunch) 1 else 0,
            campaignParam,
            gaid,
            appsFlyerUid,
            androidId,
            ingestData
        )

        // Failed calls are retried up to five times, one second apart
        val landingSingle = AttributionHolder.apiHolder.value.fetchLanding(request)
            .toSafeSingle()
            // The response's envelope becomes the result LandingResponseMapper reads; a failed call
            // is already an ApiResult.Error.
            .map { result -> if (result is ApiResult.Success) result.data.toApiResultIsNull() else result as ApiResult.Error }
            .flatMap(LandingResponseMapper)
            .retryWhen(ErrorRetryMapper)
            .onErrorReturn(Function { e: Throwable -> e.toHttpError() })

        // The result goes to resultCallback. Errors are handled by AttributionErrorHandler.
        landingSingle.subscribeResult(CallbackConsumer(resultCallback, 1), AttributionErrorHandler())
    }
}
