package com.white.light.valvora.profile.setting

import android.content.Context
import android.view.View
import com.airbnb.deeplinkdispatch.DeepLink
import com.white.light.valvora.R
import com.white.light.valvora.commonui.view.SettingItemSwitchView
import com.white.light.valvora.commonui.view.SettingItemView
import com.white.light.popkon.commonui.view.TitleBarView
import com.white.light.valvora.login.model.UserPreferencesRepository
import com.white.light.valvora.skeleton.BaseMvpActivity
import appcontext.AppContextHolder
import toast.ToastUtil
import settingui.AboutClickListener
import app.settings.AccountClickListener
import settingui.AgeClickListener
import settingui.CleanClickListener
import app.settings.PermissionClickListener
import app.settings.UserInfoPresenter
import app.settings.UserInfoPresenterImpl
import app.settings.UserInfoView
import app.callback.ActionClickListener as ValvoraClickListener
import app.callback.PopupClickListener
import app.report.ReportUtil
import locale.AppInitializer
import locator.ServiceLocator
import app.log.Logger3 as AppLogger
import notification.NotificationService

@DeepLink("valvora://profile/setting")
class AccountSettingActivity : BaseMvpActivity<UserInfoPresenter, UserInfoView>(), UserInfoView {

    lateinit var titleBar: TitleBarView
    lateinit var viewAccount: SettingItemView
    lateinit var viewAge: SettingItemView
    lateinit var viewAutoplay: SettingItemSwitchView
    lateinit var viewNotice: SettingItemSwitchView
    lateinit var viewNoticeCover: View
    lateinit var viewClean: SettingItemView
    lateinit var viewVersion: SettingItemView
    lateinit var viewAbout: SettingItemView
    lateinit var viewLanguage: SettingItemView

    /**
     * Holds the login state read in onResume; it stays null until the first onResume.
     */
    var loggedIn: Boolean? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_account_setting
    }

    override fun createPresenter(): UserInfoPresenter {
        return UserInfoPresenterImpl()
    }

    override fun immersionBarEnabled(): Boolean {
        return true
    }

    override fun initViews() {
        titleBar = findViewById(R.id.title_bar)
        viewAccount = findViewById(R.id.view_account)
        viewAge = findViewById(R.id.view_age)
        viewAutoplay = findViewById(R.id.view_autoplay)
        viewNotice = findViewById(R.id.view_notice)
        viewNoticeCover = findViewById(R.id.view_notice_cover)
        viewClean = findViewById(R.id.view_clean)
        viewVersion = findViewById(R.id.view_version)
        viewAbout = findViewById(R.id.view_about)
        viewLanguage = findViewById(R.id.view_language)

        // Initialize autoplay from local config
        val autoplayEnabled = UserPreferencesRepository.getInstance().isAutoUnlockStatus()
        AppLogger.info("AccountSettingActivity", "jdoe---autoplay: $autoplayEnabled")
        // The switch gets the stored value before autoplayListener is attached further down, so
        // this initial set cannot start a presenter call.
        viewAutoplay.setSwitchChecked(autoplayEnabled)
        AppInitializer.instance
        viewLanguage.setTextContent("English")

        // Account settings
        viewAccount.setOnClickListener(AccountClickListener(this, 0))

        // Age settings
        viewAge.setOnClickListener(AgeClickListener())

        // Autoplay toggle
        viewAutoplay.setOnSwitchChangeListener(autoplayListener)

        // Notification prompt toggle
        viewNoticeCover.setOnClickListener(PopupClickListener(this, 1))

        // Clean
        viewClean.setOnClickListener(CleanClickListener(this, 0))

        // Version
        viewVersion.setOnClickListener(PermissionClickListener(this, 0))

        // About app
        viewAbout.setOnClickListener(AboutClickListener(this, 0))

        // Language setting
        viewLanguage.setOnClickListener(ValvoraClickListener(this, 1))
    }

    override fun loadData() {
        // Only checks the presenter type; no additional data to load
        presenter as UserInfoPresenter
    }

    override fun onResume() {
        super.onResume()
        val reportParams: MutableMap<String, Any?> = mutableMapOf()
        reportParams["page_type"] = "setting"
        reportParams["entrance"] = "profile"
        ReportUtil.report("second_page_show", reportParams)
        // Re-read on every resume so a changed login state is picked up on return. When logged in,
        // the account row's right text is cleared and the title is account settings; otherwise the
        // row shows the login string and the title is settings.
        loggedIn = UserPreferencesRepository.getInstance().isLogin()
        if (loggedIn == true) {
            viewAccount.setRightTextContent(null)
            titleBar.setTitleCenter(getString(R.string.account_setting))
        } else {
            viewAccount.setRightTextContent(getString(R.string.login))
            titleBar.setTitleCenter(getString(R.string.settings))
        }

        val notificationService: NotificationService? = ServiceLocator.get(NotificationService::class.java)
        // If ServiceLocator has no NotificationService, notifications are treated as disabled and
        // the switch shows off.
        val status = notificationService?.isNotificationEnabled(this) ?: false
        AppLogger.info("AccountSettingActivity", "jdoe---setNotificationState---status: $status")
        viewNotice.setSwitchChecked(status)
    }

    /**
     * Kept as one field instance so onUserInfoResult can detach and reattach the same listener.
     */
    val autoplayListener: SettingItemSwitchView.OnSwitchChangeListener =
        object: SettingItemSwitchView.OnSwitchChangeListener {
            override fun onSwitchChanged(checked: Boolean) {
                val presenterImpl = presenter as UserInfoPresenter
                presenterImpl.fetchUserInfo(checked)
            }
        }

    override fun onUserInfoResult(
        errorMessage: String?,
        success: Boolean
    ) {
        // On failure the switch is detached from its listener, flipped to the opposite of its
        // current state, then reattached, so the revert cannot start another fetch. On success the
        // switch is left as the user set it.
        if (!success) {
           viewAutoplay.setOnSwitchChangeListener(null)
            viewAutoplay.setSwitchChecked(!viewAutoplay.isSwitchChecked())
            val app = AppContextHolder.dramaApplication
            // Prefers dramaApplication's context and falls back to AppContextHolder.application;
            // if neither is set, this throws IllegalStateException.
            val applicationContext: Context = if (app != null) {
                app.applicationContext
            } else {
                AppContextHolder.application
                    ?: throw IllegalStateException("ContextProvider not initialized. Call AppContext.init() first.")
            }
            // Because of toString(), a null errorMessage is shown as the text "null".
            ToastUtil.show(applicationContext, errorMessage.toString())
            viewAutoplay.setOnSwitchChangeListener(autoplayListener)
        }
    }
}
