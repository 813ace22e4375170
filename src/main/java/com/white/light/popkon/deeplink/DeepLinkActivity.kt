/*
 * Reads the launch URI, routes it by scheme and then finishes itself. "valvora" links go to
 * DeepLinkManager, with the main page as the fallback. "valvora689543" links go first to
 * OrderManager as a payment callback. Otherwise they are rewritten to "valvora" and either passed
 * to the main page on a cold start or dispatched directly. http/https links on known app-link
 * hosts first try a TikTok auth response, then open the main page (cold start) or go through
 * HotLaunchAttribution (warm start). Errors are reported and shown in a toast, and the finally
 * block records timing analytics.
 */
package com.white.light.popkon.deeplink

import analytics.AnalyticsTracker
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import clipboard.AttributionHelper
import app.clipboard.HotLaunchAttribution
import com.tiktok.open.sdk.auth.AuthApi
import com.white.light.popkon.R
import com.white.light.popkon.login.LoginOrSignupActivity
import di.DependencyInjector
import app.deeplink.DeepLinkErrorReporter
import app.deeplink.DeepLinkDispatchFunction
import app.deeplink.DeepLinkManager
import app.deeplink.DeepLinkTemplate
import app.log.Logger3
import app.payment.OrderManager

class DeepLinkActivity : AppCompatActivity() {
    /**
     * Starts the login screen only when the intent holds a TikTok auth response for the configured
     * redirect URI; a null response, or one with neither a usable code nor an error, starts
     * nothing, and the caller goes on to open the main page regardless.
     */
    private fun handleTiktokLogin() {
        val api = AuthApi(this)
        // The data URI is logged with its query removed, so none of the query parameters reach the
        // log.
        Logger3.log(
            "deeplink",
            "Tiktok handleTtLogin intent = " + this.getIntent().getData()?.buildUpon()?.clearQuery()?.build()
        )
        val response = api.getAuthResponseFromIntent(intent, getString(R.string.tt_redirect_uri))
        if (response != null) {
            val authCode = response.authCode
            val grantedPermissions = response.grantedPermissions
            val authError = response.authError
            val authErrorDescription = response.authErrorDescription
            // A success needs both a nonblank code and nonblank permissions; for example, a blank
            // code with error "access_denied" takes the failure branch instead.
            if (!authCode.isNullOrBlank() && !grantedPermissions.isNullOrBlank()) {
                val loginIntent = Intent(
                    this@DeepLinkActivity,
                    LoginOrSignupActivity::class.java
                )
                loginIntent.putExtra("TIKTOK_LOGIN", true)
                loginIntent.putExtra("TIKTOK_LOGIN_SUCCESS", true)
                loginIntent.putExtra("TIKTOK_AUTH_CODE", authCode)
                startActivity(loginIntent)
            } else if (!authError.isNullOrBlank()) {
                val loginIntent = Intent(
                    this@DeepLinkActivity,
                    LoginOrSignupActivity::class.java
                )
                loginIntent.putExtra("TIKTOK_LOGIN", true)
                loginIntent.putExtra("TIKTOK_LOGIN_SUCCESS", false)
                loginIntent.putExtra("TIKTOK_AUTH_ERROR", authError)
                loginIntent.putExtra("TIKTOK_ERROR_DESCRIPTION", authErrorDescription)
                startActivity(loginIntent)
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Injection runs before super.onCreate, so injected members are set before any of the
        // handling below uses them.
        DependencyInjector.inject(this)
        super.onCreate(savedInstanceState)
        val startTime = System.currentTimeMillis()
        val uri = intent.data
        // With no data URI this is "", which is what the error reporter and the analytics event
        // then receive.
        val uriString = uri?.toString() ?: ""
        try {
            // A var that shadows the outer uri, so the payment branch can replace it with the
            // rewritten link.
            var uri = uri ?: run {
                finish()
                return // 错误埋点在 finally 中处理
            }

            val scheme = uri.scheme ?: ""
            Logger3.log("DeepLinkActivity", uri.buildUpon().clearQuery().build().toString())
            when (scheme) {
                // A link no screen declares opens the main page instead.
                "valvora" -> if (!DeepLinkManager.dispatch(this)) openMainPage(this)

                "valvora689543" -> {
                    // A consumed callback opens the main page only when this activity is the first
                    // in its task; otherwise finishing returns to the screen already behind it.
                    if (OrderManager.handleCallback(intent)) {

                        if (isTaskRoot) {
                            openMainPage(this)
                        }
                    } else {
                        uri = uri.buildUpon()
                            .scheme("valvora")
                            .build()
                        if (isTaskRoot) {
                            // On a cold start the rewritten link is handed to the main page as
                            // out_app_scheme instead of being dispatched directly.
                            openMainPage(this, uri.toString())
                        } else {
                            DeepLinkManager.dispatchUri(uri, this)
                        }
                    }
                }

                "http", "https" ->

                    if (AttributionHelper.appLinkHosts.contains(uri.host)) {
                        // 使用AppLinks机制处理冷/热启动
                        // 先处理Tiktok的登陆回调
                        handleTiktokLogin()
                        // Links whose host is not in appLinkHosts match no branch, and the
                        // activity simply finishes.
                        if (isTaskRoot) {
                            // 冷启动：直接启动
                            Logger3.logEvent(
                                "AttributionHelper",
                                12,
                                "AppLinks cold launch",
                                false
                            )
                            // The full original string, query included, is passed on here, unlike
                            // the query-free form that is logged.
                            openMainPage(
                                this, appLinksUrl = uriString
                            )
                        } else {
                            // 热启动，使用默认处理
                            HotLaunchAttribution().onAppLinks(
                                uriString,
                                DeepLinkDispatchFunction(this, 0)
                            )
                        }
                    }
            }
            this.finish()
        } catch (e: Exception) {
            // Report deep link processing error
            DeepLinkErrorReporter.reportError(uriString, e)
            Toast.makeText(this, "深度链接处理失败: ${e.message}", Toast.LENGTH_LONG).show()
            this.finish()
        } finally {
            // 无论成功还是失败，都执行统计
            val duration = System.currentTimeMillis() - startTime
            // This also runs after the early return for a missing URI, because a return inside try
            // still runs finally.
            AnalyticsTracker.track(
                "deep_link_uri" to uriString,
                "success" to true,
                "duration_ms" to duration,
                "timestamp" to System.currentTimeMillis()
            )
        }
    }

    companion object {
        fun openMainPage(activity: DeepLinkActivity, outAppScheme: String? = null, appLinksUrl: String? = null) {
            DeepLinkManager.dispatchUri(
                Uri.parse(
                    DeepLinkTemplate.buildUrl(
                        "valvora://main/page",
                        mapOf(
                            "out_app_scheme" to (outAppScheme ?: ""),
                            "app_links_url" to (appLinksUrl ?: "")
                        )
                    )
                ),
                activity
            )
        }

    }
}
