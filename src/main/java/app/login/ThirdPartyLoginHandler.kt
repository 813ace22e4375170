/*
 * Routes Google, Facebook and TikTok sign-in results into the app's LoginService and turns the
 * outcome into toasts, an event-bus refresh, an analytics record and the caller's success or error
 * lambda. Firebase and TikTok successes hand a token or code to LoginService with a callback that
 * hides the activity's loading indicator, shows a toast, reports the result and then calls the
 * matching lambda. A failure skips the service: it notifies the caller on the UI thread, reports
 * "fail", runs an environment check for the provider picked from loginTypeProvider, logs every
 * issue found and sends the exception text to the error reporter. loginTypeProvider is read each
 * time a report is built, so the type is whatever it returns at that moment.
 */
package app.login

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import appcontext.AppContextHolder
import app.callback.LoginCallback
import com.facebook.FacebookSdk
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.google.firebase.auth.FirebaseUser
import com.white.light.valvora.R
import com.white.light.valvora.login.model.LoginData
import com.white.light.valvora.skeleton.BasicActivity
import envcheck.LoginEnvChecker
import envcheck.LoginEnvChecker.EnvCheckReport
import envcheck.LoginEnvChecker.EnvIssue
import envcheck.LoginEnvChecker.IssueLevel
import envcheck.LoginEnvChecker.LoginProvider
import envcheck.QueryFlags
import eventbus.EmptyEvent
import eventbus.EventBus
import eventbus.EventType
import locator.ServiceLocator
import app.log.Logger3 as ErrorReporter
import app.log.Logger3 as LogUtil
import app.report.ReportUtil
import app.login.impl.LoginService
import toast.ToastUtil

/**
 * 三方登录回调处理（Google/Facebook/TikTok共享）
 * 统一处理三种登录方式的回调和结果上报
 */
class ThirdPartyLoginHandler(
    val activity: Activity,
    val enterFrom: String,
    val loginTypeProvider: () -> String, // 动态获取登录类型
    val onLoginSuccess: (Any?) -> Unit,
    val onLoginError: (String?) -> Unit
) : ThirdPartyLoginCallback {
    /**
     * LoginCallback adapter used by the TikTok path; it runs the same steps as the anonymous
     * callback in onFirebaseLoginSuccess, reaching the handler's activity, reporting and lambdas
     * through the handler reference.
     */
    class LoginResultListener(
        private val handler: ThirdPartyLoginHandler
    ) : LoginCallback<LoginData> {
        /**
         * Step order: hide loading, toast, publish the refresh event, report "success", then call
         * onLoginSuccess, so the result record is already sent when the caller's lambda runs.
         */
        override fun onResult(result: LoginData?) {
            handler.activity.let { act ->
                if (act is BasicActivity) {
                    act.hideLoadingInActivity()
                }
            }
            val loginData = result as LoginData?

            // 检查是否为游客升级，显示相应提示
            if (loginData?.isGuestUpgrade == true) {
                showToast(AppContextHolder.application.getString(R.string.guest_upgrade_success))
            } else {
                showToast(AppContextHolder.application.getString(R.string.login_success))
            }

            // 发送事件通知悬浮窗刷新
            EventBus.getInstance().publish(EventType.REFRESH_FLOATING_WINDOW, EmptyEvent)

            handler.reportLoginResult("success", null)
            handler.onLoginSuccess(loginData)
        }

        /**
         * The error code is not used; only the message drives the toast, the report and the error
         * lambda.
         */
        override fun onError(code: Int, message: String?) {
            handler.activity.let { act ->
                if (act is BasicActivity) {
                    act.hideLoadingInActivity()
                }
            }
            // A null message shows no toast, and reportLoginResult then omits fail_reason.
            message?.let { showToast(it) }
            handler.reportLoginResult("fail", message)
            handler.onLoginError(message)
        }
    }

    /**
     * Firebase 登录成功
     */
    override fun onFirebaseLoginSuccess(
        user: FirebaseUser,
        token: String,
        loginSource: String?
    ) {
        // 调用登录服务（携带 loginSource）
        val loginService = ServiceLocator.get(LoginService::class.java)
        // If ServiceLocator has no LoginService, the safe call skips the login, so neither
        // callback below runs and the loading indicator is not hidden here. The token and
        // loginSource are forwarded as received.
        loginService?.loginByAccount(token, loginSource, true, object : LoginCallback<LoginData> {
            override fun onResult(result: LoginData?) {
                activity.let { act ->
                    if (act is BasicActivity) {
                        act.hideLoadingInActivity()
                    }
                }
                // Same handling as LoginResultListener.onResult: null result gives the plain
                // success toast and is passed to onLoginSuccess.
                val loginData = result as LoginData?

                // 检查是否为游客升级，显示相应提示
                if (loginData?.isGuestUpgrade == true) {
                    showToast(AppContextHolder.application.getString(R.string.guest_upgrade_success))
                } else {
                    showToast(AppContextHolder.application.getString(R.string.login_success))
                }

                // 发送事件通知悬浮窗刷新
                EventBus.getInstance().publish(EventType.REFRESH_FLOATING_WINDOW, EmptyEvent)

                reportLoginResult("success", null)
                onLoginSuccess(loginData)
            }

            // Mirrors LoginResultListener.onError: toast only for a non-null message, then report
            // "fail" and call onLoginError.
            override fun onError(code: Int, message: String?) {
                activity.let { act ->
                    if (act is BasicActivity) {
                        act.hideLoadingInActivity()
                    }
                }
                message?.let { showToast(it) }
                reportLoginResult("fail", message)
                onLoginError(message)
            }
        })
    }

    /**
     * Forwards the TikTok code and codeVerifier unchanged; as with Firebase, a missing
     * LoginService means no callback and no result report.
     */
    override fun onTikTokLoginSuccess(code: String, codeVerifier: String) {
        LogUtil.info("ThirdPartyLoginCallback", "tiktok_login onSuccessForTT")
        val loginService = ServiceLocator.get(LoginService::class.java)
        loginService?.loginWithCallback(code, codeVerifier, LoginResultListener(this))
    }

    /**
     * 登录失败
     */
    override fun onFailure(error: Exception) {
        // Only onLoginError is posted to the UI thread; reporting and the environment check below
        // run on the calling thread, so the caller's lambda may run before or after them.
        activity.runOnUiThread {
            onLoginError(error.message)
        }
        // Read once here and reused both for choosing the provider checks and for the error-report
        // message.
        val tag = loginTypeProvider()

        reportLoginResult("fail", error.message)

        // Matching ignores case, so "Facebook" or "FACEBOOK" selects the Facebook checks; "google"
        // and any other value, for example "tiktok", get the Google checks.
        val provider = when (tag.lowercase()) {
            "facebook" -> LoginProvider.FACEBOOK
            "google" -> LoginProvider.GOOGLE
            else -> LoginProvider.GOOGLE
        }
        val logTag = "login-event-flow"
        // Each branch collects EnvIssue items, starting with LoginEnvChecker's common issues, and
        // wraps them in an EnvCheckReport; only its provider and issues are read afterwards.
        val report = when (provider) {
            LoginProvider.GOOGLE -> {
                val issues = mutableListOf<EnvIssue>()
                issues += LoginEnvChecker.commonIssues(activity)

                val gms = GoogleApiAvailability.getInstance()
                // Any status other than SUCCESS becomes an ERROR; the message uses getErrorString,
                // or "status=<code>" when that returns null.
                val resultCode = gms.isGooglePlayServicesAvailable(activity)
                if (resultCode != ConnectionResult.SUCCESS) {
                    issues += EnvIssue(
                        level = IssueLevel.ERROR,
                        code = "GOOGLE_PLAY_SERVICES_UNAVAILABLE",
                        message = "Google Play Services 不可用：${gms.getErrorString(resultCode) ?: "status=$resultCode"}"
                    )
                }

                // runCatching turns a failing resource lookup into an empty string, so a missing
                // resource is reported like a blank one. Blank gives an ERROR; otherwise only the
                // suffix is checked, e.g. "abc.apps.googleusercontent.com" passes while "abc"
                // yields a WARNING.
                val webClientId = runCatching { activity.getString(R.string.default_web_client_id) }.getOrNull().orEmpty()
                if (webClientId.isBlank()) {
                    issues += EnvIssue(
                        level = IssueLevel.ERROR,
                        code = "GOOGLE_WEB_CLIENT_ID_MISSING",
                        message = "缺少 default_web_client_id（serverClientId），CredentialManager 无法正确发起 Google 登录"
                    )
                } else if (!webClientId.endsWith(".apps.googleusercontent.com")) {
                    issues += EnvIssue(
                        level = IssueLevel.WARNING,
                        code = "GOOGLE_WEB_CLIENT_ID_SUSPICIOUS",
                        message = "default_web_client_id 格式可疑：${LoginEnvChecker.formatValue(webClientId)}（期望以 .apps.googleusercontent.com 结尾）"
                    )
                }
                EnvCheckReport(LoginProvider.GOOGLE, issues)
            }

            LoginProvider.FACEBOOK -> {
                val issues = mutableListOf<EnvIssue>()
                issues += LoginEnvChecker.commonIssues(activity)
                // Checked at failure time, so it reflects the SDK state when this login failed.
                if (!FacebookSdk.isInitialized()) {
                    issues += EnvIssue(
                        level = IssueLevel.ERROR,
                        code = "FACEBOOK_SDK_NOT_INITIALIZED",
                        message = "FacebookSdk 未初始化（请确认 StartupTask/FacebookInitTask 已执行）"
                    )
                }

                // Each of the three lookups falls back to an empty string on failure, and each
                // blank value becomes its own ERROR below.
                val facebookAppId =
                    runCatching { activity.getString(R.string.facebook_app_id) }.getOrNull().orEmpty()
                val clientToken =
                    runCatching { activity.getString(R.string.facebook_client_token) }.getOrNull().orEmpty()
                val protocolScheme =
                    runCatching { activity.getString(R.string.facebook_login_protocol_scheme) }.getOrNull().orEmpty()

                if (facebookAppId.isBlank()) {
                    issues += EnvIssue(
                        level = IssueLevel.ERROR,
                        code = "FACEBOOK_APP_ID_MISSING",
                        message = "缺少 facebook_app_id"
                    )
                }
                if (clientToken.isBlank()) {
                    issues += EnvIssue(
                        level = IssueLevel.ERROR,
                        code = "FACEBOOK_CLIENT_TOKEN_MISSING",
                        message = "缺少 facebook_client_token"
                    )
                }
                // The scheme must equal "fb" plus the app id: app id "123" expects "fb123", so
                // "fb124" gives a MISMATCH error. The comparison is skipped while the app id is
                // blank, since that case is already reported as missing.
                if (protocolScheme.isBlank()) {
                    issues += EnvIssue(
                        level = IssueLevel.ERROR,
                        code = "FACEBOOK_PROTOCOL_SCHEME_MISSING",
                        message = "缺少 facebook_login_protocol_scheme"
                    )
                } else if (facebookAppId.isNotBlank() && protocolScheme != "fb$facebookAppId") {
                    issues += EnvIssue(
                        level = IssueLevel.ERROR,
                        code = "FACEBOOK_PROTOCOL_SCHEME_MISMATCH",
                        message = "facebook_login_protocol_scheme=$protocolScheme 与 facebook_app_id=$facebookAppId 不匹配（期望 fb$facebookAppId）"
                    )
                }

                // Gathers manifest-level issues: meta-data keys, the two Facebook activities and
                // whether the scheme resolves.
                issues += buildList {
                    val pm = activity.packageManager
                    // On API 33 and above the ApplicationInfoFlags overload is used, below it the
                    // deprecated int overload; any thrown lookup yields null and ends up as the
                    // meta-data warning.
                    val appInfo = runCatching {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            pm.getApplicationInfo(activity.packageName, PackageManager.ApplicationInfoFlags.of(PackageManager.GET_META_DATA.toLong()))
                        } else {
                            @Suppress("DEPRECATION")
                            pm.getApplicationInfo(activity.packageName, PackageManager.GET_META_DATA)
                        }
                    }.getOrNull()

                    val meta = appInfo?.metaData
                    // Without meta-data a single WARNING is added and both key checks are skipped;
                    // with meta-data each absent key adds its own ERROR.
                    if (meta == null) {
                        add(
                            EnvIssue(
                                level = IssueLevel.WARNING,
                                code = "APP_META_DATA_NULL",
                                message = "无法读取 Application meta-data（可能影响 Facebook SDK 读取配置）"
                            )
                        )
                    } else {
                        if (!meta.containsKey("com.facebook.sdk.ApplicationId")) {
                            add(
                                EnvIssue(
                                    level = IssueLevel.ERROR,
                                    code = "FACEBOOK_METADATA_APP_ID_MISSING",
                                    message = "manifest 缺少 meta-data：com.facebook.sdk.ApplicationId"
                                )
                            )
                        }
                        if (!meta.containsKey("com.facebook.sdk.ClientToken")) {
                            add(
                                EnvIssue(
                                    level = IssueLevel.ERROR,
                                    code = "FACEBOOK_METADATA_CLIENT_TOKEN_MISSING",
                                    message = "manifest 缺少 meta-data：com.facebook.sdk.ClientToken"
                                )
                            )
                        }
                    }

                    // Appends whatever list LoginEnvChecker.checkComponent returns for each class,
                    // tagged with the given missing code.
                    addAll(
                        LoginEnvChecker.checkComponent(
                            packageManager = pm,
                            packageName = activity.packageName,
                            className = "com.facebook.FacebookActivity",
                            missingCode = "FACEBOOK_ACTIVITY_MISSING"
                        )
                    )
                    addAll(
                        LoginEnvChecker.checkComponent(
                            packageManager = pm,
                            packageName = activity.packageName,
                            className = "com.facebook.CustomTabActivity",
                            missingCode = "FACEBOOK_CUSTOMTAB_ACTIVITY_MISSING"
                        )
                    )

                    if (protocolScheme.isNotBlank()) {
                        val runtimeUri = Uri.parse("$protocolScheme://authorize")
                        val responses = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                            pm.queryIntentActivities(Intent(Intent.ACTION_VIEW, runtimeUri), QueryFlags.matchAll())
                        } else {
                            @Suppress("DEPRECATION")
                            pm.queryIntentActivities(Intent(Intent.ACTION_VIEW, runtimeUri), 0)
                        }
                        if (responses.isEmpty()) {
                            add(
                                EnvIssue(
                                    level = IssueLevel.ERROR,
                                    code = "FACEBOOK_PROTOCOL_SCHEME_NOT_RESOLVED",
                                    message = "未找到可处理 $protocolScheme:// 的 Activity（CustomTabActivity intent-filter 可能未合并或 scheme 配置错误）"
                                )
                            )
                        }
                    }
                }

                // 检查浏览器与 Custom Tabs 支持
                issues += buildList {
                    val pm = activity.packageManager
                    // Any activity that handles a VIEW of an https facebook.com URL counts as a
                    // browser; none found is an ERROR.
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com"))
                    val browsers = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        pm.queryIntentActivities(browserIntent, QueryFlags.matchAll())
                    } else {
                        @Suppress("DEPRECATION")
                        pm.queryIntentActivities(browserIntent, 0)
                    }
                    if (browsers.isEmpty()) {
                        add(
                            EnvIssue(
                                level = IssueLevel.ERROR,
                                code = "NO_BROWSER",
                                message = "系统无可用浏览器（Facebook web 登录无法 fallback）"
                            )
                        )
                    }

                    // Looks for services answering the Custom Tabs action; none found adds a
                    // WARNING rather than an ERROR.
                    val customTabsIntent = Intent("android.support.customtabs.action.CustomTabsService")
                    val customTabsServices = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        pm.queryIntentServices(customTabsIntent, QueryFlags.matchAll())
                    } else {
                        @Suppress("DEPRECATION")
                        pm.queryIntentServices(customTabsIntent, 0)
                    }
                    if (customTabsServices.isEmpty()) {
                        add(
                            EnvIssue(
                                level = IssueLevel.WARNING,
                                code = "NO_CUSTOM_TABS_PROVIDER",
                                message = "系统无支持 Custom Tabs 的浏览器，Facebook 登录可能退化或失败"
                            )
                        )
                    }
                }

                // A failing SDK call counts as blank, and the comparison needs both ids non-blank:
                // resources "123" against SDK "456" adds a WARNING, while a blank on either side
                // adds nothing.
                val resolvedAppId = runCatching { FacebookSdk.getApplicationId() }.getOrNull().orEmpty()
                if (facebookAppId.isNotBlank() && resolvedAppId.isNotBlank() && resolvedAppId != facebookAppId) {
                    issues += EnvIssue(
                        level = IssueLevel.WARNING,
                        code = "FACEBOOK_APP_ID_DIFFERENT",
                        message = "FacebookSdk.getApplicationId()=${LoginEnvChecker.formatValue(resolvedAppId)} 与 resources 的 facebook_app_id=${LoginEnvChecker.formatValue(facebookAppId)} 不一致（请检查 manifest meta-data）"
                    )
                }
                EnvCheckReport(LoginProvider.FACEBOOK, issues)
            }
        }

        // One ERROR is enough to mark the report blocking; the summary logs canLogin as its
        // negation, so two WARNINGs and no ERROR log canLogin=true issues=2. The report is only
        // logged and changes nothing else in this method.
        val blocking = report.issues.any { it.level == IssueLevel.ERROR }
        LogUtil.log(logTag, 12, "[env-check] provider=${report.provider} canLogin=${!blocking} issues=${report.issues.size}", false)
        // Writes one line per issue in list order; ERROR and WARNING lines go through
        // LogUtil.error, INFO lines through LogUtil.log.
        report.issues.forEach { issue ->
            val line = "[env-check] ${issue.level} ${issue.code}: ${issue.message}"
            when (issue.level) {
                IssueLevel.ERROR -> LogUtil.error(logTag, line)
                IssueLevel.WARNING -> LogUtil.error(logTag, line)
                IssueLevel.INFO -> LogUtil.log(logTag, 12, line, false)
            }
        }

        // ErrorReporter and LogUtil are both aliases of the same Logger3 import. The text joins
        // the provider tag and the exception message, which prints as "null" when the exception
        // carries no message.
        ErrorReporter.reportException(
            "$tag login failed：${error.message}",
            "login",
            false
        )
    }

    /**
     * Builds the "login_result" parameters: enter_from from the constructor, type from the current
     * loginTypeProvider value, result as passed ("success" or "fail" from the callers here) and
     * from as the literal string "null". fail_reason is added only for a non-null reason, so a
     * null message sends no fail_reason key.
     */
    fun reportLoginResult(result: String, failReason: String?) {
        val params = HashMap<String, String>()
        params["enter_from"] = enterFrom
        params["type"] = loginTypeProvider()
        params["result"] = result
        params["from"] = "null"
        if (failReason != null) {
            params["fail_reason"] = failReason
        }
        ReportUtil.report("login_result", params, 4)
    }

    companion object {
        /**
         * Prefers the application's applicationContext and falls back to
         * AppContextHolder.appContext when app is null; a null message would show "Unknown error",
         * though every caller in this file passes a non-null string.
         */
        fun showToast(message: String?) {
            val context = AppContextHolder.app?.applicationContext
                ?: AppContextHolder.appContext
            ToastUtil.show(context, message ?: "Unknown error")
        }
    }
}
