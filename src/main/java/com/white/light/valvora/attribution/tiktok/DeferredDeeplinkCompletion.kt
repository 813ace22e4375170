/*
 * Handles the result of TikTok's deferred deep link fetch. An empty link is logged with the error
 * and dropped. Otherwise the link is tagged as a first-launch module and dispatched, then passed
 * into an attribution request along with the WebView user agent, and finally reported as an event.
 */
package com.white.light.valvora.attribution.tiktok

import appcontext.AppContextHolder as AppContext
import android.net.Uri
import android.text.TextUtils
import app.log.Logger3
import app.report.ReportUtil
import com.tiktok.TikTokBusinessSdk
import com.tiktok.appevents.ErrorData
import com.white.light.valvora.webview.WebViewUserAgentUtil
import app.launch.AdSdkGate
import app.clipboard.AttributionHolder as AttributionHelper
import app.clipboard.HotLaunchAttribution
import app.clipboard.DeferredDeepLinkDispatcher

class DeferredDeeplinkCompletion : TikTokBusinessSdk.FetchDeferredDeeplinkCompletion {

    override fun completion(deepLink: String?, error: ErrorData?) {
        // This check covers both null and empty strings, so the non-null assertion below cannot
        // throw.
        if (TextUtils.isEmpty(deepLink)) {
            Logger3.e("TikTokAttribution", "TikTok deferred deeplink fetch failed: code=${error?.code}, msg=${error?.msg}")
            return
        }

        Logger3.event("TikTokAttribution", 12, "TikTok deferred deeplink found: $deepLink", false)
        val deepLinkUrl = deepLink!!
        val reportFrom = "Tiktok SDK"
        val originParam = "client"
        val url = Uri.parse(deepLinkUrl).buildUpon()
            .appendQueryParameter("module_name", "first_launch")
            .build().toString()
        DeferredDeepLinkDispatcher.onDeferredDeepLink(url, reportFrom, originParam)
        // Only this holder's onCompleteListener is used below, as the completion callback of
        // requestAttribution.
        val hotAttribution = HotLaunchAttribution()
        hotAttribution.deepLinkUrl = deepLink
        hotAttribution.jumpCallback = null
        val ua = WebViewUserAgentUtil.getUserAgent(AppContext.getApplicationContext())
        Logger3.event("AttributionHelper", 12, "ttDeferredAppLinkExecute, deepLinkUrl=$deepLinkUrl, ua=$ua", false)
        // The second and third arguments are passed empty, and the untagged deep link goes in, not
        // the url carrying module_name.
        AttributionHelper.requestAttribution(
            AdSdkGate.isFirstLaunch(),
            "",
            "",
            ua,
            hotAttribution.onCompleteListener,
            deepLink = deepLinkUrl
        )
        ReportUtil.report("tt_deferred_deeplink_value", mapOf(
            "deferred_deeplink" to deepLinkUrl
        ))
    }
}
