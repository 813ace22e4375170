/*
 * Loads the profile screen by running the user info, wallet and activity lookups in parallel on
 * the IO dispatcher. It merges the user info with the remote or cached wallet, saves it to the
 * preferences repository, puts it at the head of a fixed menu list and reports impression events.
 * When user info is missing or any step throws, refresh rebuilds the same list from stored user
 * info or a blank placeholder. All work runs in one main-thread scope, so destroy cancels pending
 * loads, and results are dropped while no view is attached.
 */
package app.di.lazy

import appcontext.AppContextHolder
import app.deeplink.TaskCenterLinks
import app.report.ReportUtil
import locator.ServiceLocator
import services.AppServices
import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.login.model.ProfileBase.ProfileActivity
import com.white.light.valvora.login.model.ProfileBase.ProfileWallet
import com.white.light.valvora.login.model.ProfileBase.UserInfoData
import com.white.light.valvora.login.model.ProfileBase.WalletBalanceInfo
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.network.ApiResult
import com.white.light.valvora.network.NetworkRxUtils
import com.white.light.valvora.skeleton.MvpPresenter
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import api.ApiInterface as ServiceProvider
import com.white.light.valvora.R
import com.white.light.valvora.network.ApiResponse
import app.service.ApiService

class ProfilePresenter2 : ProfilePresenter, MvpPresenter<ProfileView> {


    var view: ProfileView? = null
    /**
     * Kotlin's default lazy is synchronized, so loadUserInfo and loadWallet, which can reach this
     * at the same time on IO threads, create the provider only once; the value is cast to
     * ServiceProvider at each use.
     */
    private val apiLazy = lazy { CachedServiceProvider().invoke() }

    /**
     * Read only by loadActivity, where a null value means no activity banner instead of an error.
     */
    private val loginLazy = lazy { RemoteConfigProvider().invoke() }

    /**
     * The SupervisorJob keeps one failed launch from cancelling the scope, so the refresh launched
     * after a failure can still run.
     */
    private val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun attachView(view: ProfileView) {
        this.view = view
    }

    override fun destroy() {
        // After cancel, every later launch in this scope starts already cancelled, so the
        // presenter cannot be reused.
        scope.cancel()
    }

    override fun loadProfile() {
        scope.launch {
            try {
                // coroutineScope cancels the other two requests when one throws and rethrows to
                // the catch below, which falls back to refresh.
                val result = coroutineScope {
                    val profileDeferred = async(Dispatchers.IO) { loadUserInfo() }
                    val walletDeferred = async(Dispatchers.IO) { loadWallet() }
                    val activityDeferred = async(Dispatchers.IO) { loadActivity() }
                    val profile = profileDeferred.await()
                    val wallet = walletDeferred.await()
                    val activity = activityDeferred.await()
                    Triple(profile, wallet, activity)
                }
                val profile = result.first
                val wallet = result.second
                val activity = result.third
                // Null means the request failed or its payload was not a UserInfoData.
                if (profile == null) {
                    refresh()
                } else {
                    val repo = UserPreferencesRepository.HOLDER.instance
                    if (wallet != null) {
                        profile.wallet = wallet
                    } else {
                        // A failed wallet request keeps the wallet last stored in the repository.
                        profile.wallet = repo.getUserWallet()
                    }
                    profile.type = 1
                    repo.saveUserInfo(profile)
                    val menu = buildMenuItems(profile.maxVouchers)
                    // The profile goes to index 0 and an activity to index 1, so a full list holds
                    // six entries (profile, activity, four menu items), or five without an
                    // activity.
                    menu.add(0, profile)
                    activity?.let { menu.add(1, it) }
                    view?.showProfiles(menu)

                    ReportUtil.report(
                        "mine_tab_show",
                        hashMapOf("show_type" to "task_center"),
                        4
                    )
                    // Reports the wallet now attached to the profile (remote or cached)
                    profile.wallet?.let {
                        // Only an explicit true counts; a null isVip skips the membership event.
                        if (it.isVip == true) {
                            val info = it.userSubscriptionInfo
                            ReportUtil.report(
                                "mine_tab_show",
                                hashMapOf(
                                    "show_type" to "membership status",
                                    "tip_and_info" to "{membership remaining: ${info?.description}}"
                                ),
                                4
                            )
                        }
                        val info = it.walletBalanceInfo
                        ReportUtil.report(
                            "mine_tab_show",
                            hashMapOf(
                                "show_type" to "wallet",
                                "tip_and_info" to "{balance: ${info?.coins}}"
                            ),
                            4
                        )
                    }
                }
            } catch (e: Exception) {
                // Cancellation from destroy is also caught here; the refresh launch then never
                // runs its body because the scope is already cancelled.
                refresh()
            }
        }
    }

    override fun refresh() {
        scope.launch {
            val profile = withContext(Dispatchers.IO) {
                val repo = UserPreferencesRepository.HOLDER.instance
                // With nothing stored, the screen still shows a profile with empty fields, no
                // subscription and a zero balance.
                val base = repo.getUserInfo() ?: UserInfoData(
                    "", "", "", "", "", "",
                    wallet = ProfileWallet(
                        userSubscriptionInfo = null,
                        walletBalanceInfo = WalletBalanceInfo(0, 0),
                        isVip = false
                    )
                )
                // Matches the type set on the loadProfile path, so both paths hand the view the
                // same kind of profile entry.
                base.type = 1
                base
            }
            val menu = buildMenuItems(profile.maxVouchers)
            menu.add(0, profile)
            val activity = loadActivity()
            activity?.let { menu.add(1, it) }
            view?.showProfiles(menu)

        }
    }

    override fun detachView() {
        view = null
    }

    private suspend fun loadActivity(): ProfileActivity? {
        // A null service or a null response both end in no activity; the third field is always an
        // empty string.
        val info = (loginLazy.value as ApiService?)?.fetchImageInfo(5) ?: return null
        return ProfileActivity(info.imageUrl.orEmpty(), info.titleImageUrl.orEmpty(), "")
    }

    /**
     * Failures of any kind, including a thrown error, give null so loadProfile can switch to
     * refresh.
     */
    private suspend fun loadUserInfo(): UserInfoData? {
        return try {
            val api = apiLazy.value as ServiceProvider
            val single = NetworkRxUtils.toSafeSingle(api.userInfoRequest())
            val result = NetworkRxUtils.awaitSingle(single)
            ((result as? ApiResult.Success<*>)?.data as? ApiResponse<*>)?.data as? UserInfoData
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Null here is not an error for the caller: loadProfile falls back to the cached wallet.
     */
    private suspend fun loadWallet(): ProfileWallet? {
        return try {
            val api = apiLazy.value as ServiceProvider
            val single = NetworkRxUtils.toSafeSingle(api.walletRequest())
            val result = NetworkRxUtils.awaitSingle(single)
            ((result as? ApiResult.Success<*>)?.data as? ApiResponse<*>)?.data as? ProfileWallet
        } catch (e: Throwable) {
            null
        }
    }

    /**
     * Builds the four fixed entries (task center, feedback, settings, about) in display order; if
     * any lookup throws, the list is empty and the screen shows only the profile and activity.
     */
    private fun buildMenuItems(maxVouchers: String?): ArrayList<ProfileBase> {
        try {
            val isLogin = UserPreferencesRepository.HOLDER.instance.isLogin()
            val list: ArrayList<ProfileBase> = ArrayList()
            val service: AppServices = ServiceLocator.require(AppServices::class.java)

            // A maxVouchers of "3" becomes a "+3" badge, and an empty or null value gives no
            // badge.
            list.add(
                ProfileBase.ProfileItem(
                    R.drawable.ic_coupon,
                    AppContextHolder.getString(R.string.menu_earn_free_episodes),
                    schema = TaskCenterLinks.buildTaskCenterLink("profile"),
                    maxVouchers = maxVouchers?.let { if (it.isNotEmpty()) "+$it" else null }
                )
            )

            list.add(
                ProfileBase.ProfileItem(
                    R.drawable.ic_feedback,
                    AppContextHolder.getString(R.string.menu_feedback),
                    schema = "valvora://webview?url=https://help.example/feedback",
                    maxVouchers = null
                )
            )

            // The label switches to the account settings text when the user is logged in; the link
            // is the same either way.
            list.add(
                ProfileBase.ProfileItem(
                    R.drawable.ic_setting,
                    AppContextHolder.getString(if (isLogin) R.string.menu_account_setting else R.string.menu_setting),
                    schema = "valvora://profile/setting",
                    maxVouchers = null
                )
            )
            list.add(
                ProfileBase.ProfileItem(
                    R.drawable.ic_about,
                    AppContextHolder.getString(R.string.menu_about),
                    schema = "valvora://profile/about",
                    maxVouchers = null
                )
            )
            return list
        } catch (e: Exception) {
            return ArrayList()
        }
    }


}
