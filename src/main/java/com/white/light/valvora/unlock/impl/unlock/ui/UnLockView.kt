/*
 * Shows a paywall for one chapter priced at coins and reports each unlock attempt to callback as a
 * result code with the drama and chapter ids. Balances start from the stored wallet, can be
 * replaced by bindData and refreshed from LoginService, and unlockChapter sums coin and bonus
 * balances before sending the request from UnlockRequestFactory. On success the new balances are
 * saved to UserPreferencesRepository and code 1 is reported. The paywall area also turns auto
 * unlock on through UnlockAction, and the disposables and lifecycle observer are released on
 * detach.
 */
package com.white.light.valvora.unlock.impl.unlock.ui

import app.di.providers.WalletEventReporter
import android.content.Context
import android.os.SystemClock
import com.white.light.valvora.R
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleOwner
import app.profile.UnlockAction
import app.callback.LoginCallback
import com.white.light.valvora.login.model.ProfileBase
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.network.NetworkRxUtils.observeResult
import com.white.light.valvora.network.toSafeSingleAlt
import appcontext.AppContextHolder
import databinding.RequestStatus
import app.login.impl.LoginService
import valvora.provider.UnlockRequestFactory
import io.reactivex.rxjava3.disposables.CompositeDisposable
import lifecyclescope.LifecycleScope
import service.Result
import locator.ServiceLocator
import stats.UnlockStats
import toast.ToastUtil
import app.callback.UnLockLifecycleObserver

class UnLockView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
    val dramaId: String, val chapterId: String, val coins: Int, val callback: Result? = null
) : FrameLayout(context, attrs, defStyleAttr) {
    private var lifecycleObserver: UnLockLifecycleObserver? = null
    private var lifecycleOwner: LifecycleOwner? = null
    private var coinBalance: Int = 0
    private var bonusBalance: Int = 0
    private var isVip: Boolean = false
    /**
     * Holds the request started by setAutoSetting so onDetachedFromWindow can cancel it.
     */
    private val autoUnlockState = CompositeDisposable()
    private val binding: RequestStatus

    /** What the panel's reports name: the unlock's id, where it was opened, and its placement. */
    @JvmField
    var unlockId: String = ""
    @JvmField
    var unlockSource: String = ""
    var putType: String = ""

    /** Takes the panel off the screen it was added to. */
    fun close() {
        (parent as? android.view.ViewGroup)?.removeView(this)
    }

    init {
        val view = LayoutInflater.from(context).inflate(R.layout.component_unlock, this, false)
        addView(view)
        binding = RequestStatus.bind(view)
        // 获取虚拟币和 bonus 余额
        UserPreferencesRepository.HOLDER.get().getUserWallet().let {
            val info = it.walletBalanceInfo
            // Missing or negative stored amounts become DEFAULT_VALUE; for example stored coins of
            // -5 show as 0 until bindData or a refresh replaces them.
            coinBalance = (info?.coins ?: UnLockView.DEFAULT_VALUE).let {
                if (it < UnLockView.DEFAULT_VALUE) UnLockView.DEFAULT_VALUE else it
            }
            bonusBalance = (info?.vouchers ?: UnLockView.DEFAULT_VALUE).let {
                if (it < UnLockView.DEFAULT_VALUE) UnLockView.DEFAULT_VALUE else it
            }
        }
        // Only a context that is itself a LifecycleOwner gets an observer; otherwise
        // lifecycleOwner stays null and detach has nothing to remove.
        try {
            (context as? LifecycleOwner)?.let {
                lifecycleOwner = it
                setupLifecycleObserver(it)
            }
        } catch (e: ClassCastException) {

        }
        // The paywall area unlocks with auto unlock turned on, while the button unlocks this
        // chapter only.
        binding.paywallLayout.setOnClickListener { unlockAndEnableAuto(this) }
        binding.unlockButton.setOnClickListener { unlockChapter() }
        // An empty listener makes the root clickable, so taps on the panel are consumed instead of
        // reaching views beneath.
        binding.root.setOnClickListener { }
    }

    /**
     * Does nothing without an AppCompatActivity context or a registered LoginService. The response
     * replaces isVip and both balances, negative amounts becoming 0, and rewrites the balance
     * texts; an error leaves values and texts as they were.
     */
    private fun getWalletInfo() {
        val flContext = context ?: return
        val locator = flContext as? AppCompatActivity ?: return
        val loginSvc = ServiceLocator.get(LoginService::class.java) ?: return
        loginSvc.fetchProfileWallet(
            LifecycleScope.from(locator.lifecycle),
            object : LoginCallback<ProfileBase.ProfileWallet> {
                override fun onResult(data: ProfileBase.ProfileWallet?) {
                    val result = data ?: return
                    isVip = result.isVip == true
                    val coins = result.walletBalanceInfo?.coins ?: 0
                    coinBalance = if (coins < 0) 0 else coins
                    val vouchers = (result.walletBalanceInfo?.vouchers ?: 0).let {
                        if (it < 0) 0 else it
                    }
                    bonusBalance = vouchers
                    binding.coinBalanceText.text = context.getString(R.string.bind_chapter_price_balance, coinBalance.toString())
                    binding.bonusText.text = context.getString(R.string.bind_chapter_price_bonus, bonusBalance.toString())
                }
                override fun onError(errorCode: Int, errorMsg: String?) {

                }
            })
    }

    /**
     * The disposable returned by UnlockAction, if any, goes into autoUnlockState; the callback
     * ignores both outcomes.
     */
    private fun setAutoSetting(boolean: Boolean) {
        ServiceLocator.get(UnlockAction::class.java)?.setUserProfile(boolean, EmptyUserInfoCallback())
            ?.let(autoUnlockState::add)
    }

    class EmptyUserInfoCallback : LoginCallback<Any?> {
        override fun onResult(data: Any?) {
        }

        override fun onError(errorCode: Int, errorMsg: String?) {
        }
    }

    private fun setupLifecycleObserver(owner: LifecycleOwner) {
        lifecycleObserver = UnLockLifecycleObserver()
        owner.lifecycle.addObserver(lifecycleObserver!!)
    }

    /**
     * Checks run in order: balance (3), then blank ids (0), then the activity context, so a blank
     * chapter with too little money reports 3. Without an AppCompatActivity context it returns
     * with no callback.
     */
    private fun unlockChapter() {
        // Both balances count toward the price. For example, a price of 10 with 6 coins and 4
        // bonus gives 10, which is enough.
        val isBalanceEnough = coinBalance + bonusBalance >= coins
        val callback = callback
        val dramaId = dramaId
        val chapterId = chapterId
        // Check if user has enough coins or bonus to unlock the chapter
        if (!isBalanceEnough) {
            callback?.onUnlockResult(3, dramaId, chapterId)
            return
        }

        // Check if dramaId and chapterId are valid
        if (dramaId.isBlank() || chapterId.isBlank()) {
            callback?.onUnlockResult(0, dramaId, chapterId)
            return
        }

        // Get the context of the activity
        val activity = context as? AppCompatActivity ?: return

        // Tracked only after every local check has passed.
        UnlockStats.instance.track()

        // Get wallet before unlock
        val beforeWallet = UserPreferencesRepository.HOLDER.get().getUserWallet().walletBalanceInfo?.copy()

        observeResult(
            UnlockRequestFactory.create(dramaId, chapterId).toSafeSingleAlt(),
            LifecycleScope.from(activity.lifecycle),
            { response ->
                val result = response?.data
                // Success needs both the response flag and consumeResult; missing or negative
                // balances after the unlock are saved as 0.
                if (response?.isSuccess == true && result?.consumeResult == true) {
                    // The wallet after the unlock is saved, then the episode can play.
                    val repository = UserPreferencesRepository.getInstance()
                    repository.saveInt("user_coins", (result.coinsAfter ?: 0).coerceAtLeast(0))
                    repository.saveInt("user_vouchers", (result.vouchersAfter ?: 0).coerceAtLeast(0))
                    repository.saveWalletUpdateTime(SystemClock.elapsedRealtime())
                    callback?.onUnlockResult(1, dramaId, chapterId)
                } else {
                    // 921005: the server found the balance too low.
                    callback?.onUnlockResult(if (response?.code == 921005) 3 else response?.code ?: -1, dramaId, chapterId)
                }
            },
            { _, code -> callback?.onUnlockResult(code ?: -1, dramaId, chapterId) },
            { callback?.onUnlockResult(-1, dramaId, chapterId) }
        )
    }

    /**
     * Caller values replace the balances unclamped and show at once; with forceUpdate,
     * getWalletInfo overwrites them when the server answers. Returns this for chaining.
     */
    fun bindData(diamond: Int, bonus: Int, forceUpdate: Boolean): UnLockView {
        coinBalance = diamond
        bonusBalance = bonus
        binding.priceText.text = context.getString(R.string.bind_chapter_price_coins, coins.toString())
        binding.coinBalanceText.text = context.getString(R.string.bind_chapter_price_balance, coinBalance.toString())
        binding.bonusText.text = context.getString(R.string.bind_chapter_price_bonus, bonusBalance.toString())
        if (forceUpdate) {
            getWalletInfo()
        }
        return this@UnLockView
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // clear disposes the held requests but keeps the container usable, unlike dispose.
        if (autoUnlockState.isDisposed.not()) {
            autoUnlockState.clear()
        }
        lifecycleObserver?.let { lifecycleOwner?.lifecycle?.removeObserver(it) }
        lifecycleObserver = null
        lifecycleOwner = null
    }

    companion object {
        const val DEFAULT_VALUE = 0

        /** Read by callers to load this class first. */
        @JvmField
        val `$stable` = 0
        
        /**
         * Unlock chapter and enable auto unlock next episodes
         */
        fun unlockAndEnableAuto(view: UnLockView) {
            // 记录带自动解锁开启的解锁事件
            WalletEventReporter.reportUnlock(
                chapterId = view.chapterId,
                coins = view.coins,
                isPartial = true
            )
            // Auto unlock is requested before the unlock whatever its outcome, so it is set even
            // when unlockChapter then reports too little balance.
            view.setAutoSetting(true)
            view.unlockChapter()
        }

        /**
         * Show toast with app context
         */
        fun showToast(string: String) {
            // Throws IllegalStateException when the application is not yet set, instead of
            // dropping the toast.
            val context = AppContextHolder.dramaApplication?.applicationContext
                ?: throw IllegalStateException("ContextProvider not initialized. Call AppContext.init() first.")
            context.run {
                ToastUtil.show(this,string)
            }

        }
    }
}
