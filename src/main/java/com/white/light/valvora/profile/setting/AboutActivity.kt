package com.white.light.valvora.profile.setting

import android.content.pm.PackageManager
import android.view.View
import android.widget.TextView
import com.airbnb.deeplinkdispatch.DeepLink
import com.white.light.valvora.R
import com.white.light.valvora.commonui.view.SettingItemView
import com.white.light.valvora.skeleton.BaseActivity
import appcontext.AppContextHolder
import app.settings.DispatchClickListener
import app.settings.LicenseClickListener
import settingui.PrivacyClickListener
import settingui.TopIconClickListener

@DeepLink("valvora://profile/about")
class AboutActivity : BaseActivity() {

    /**
     * All view fields are lateinit and assigned in initViews, so they must not be read before it
     * runs.
     */
    lateinit var viewPrivacy: SettingItemView
    lateinit var viewTerms: SettingItemView
    lateinit var viewLicense: SettingItemView
    lateinit var tvVersion: TextView
    lateinit var ivTopIcon: View
    
    var clickCount = 0
    var lastClickTime = 0L

    override fun getLayoutId(): Int {
        return R.layout.activity_about
    }

    override fun initViews() {
        viewPrivacy = findViewById(R.id.view_privacy)
        viewTerms = findViewById(R.id.view_terms)
        viewLicense = findViewById(R.id.view_license)
        tvVersion = findViewById(R.id.tv_version)
        ivTopIcon = findViewById(R.id.iv_top_icon)

        // 获取并显示版本号
        val versionName = try {
            // Looks up this app's own package with flags 0. A missing package and a null
            // versionName both fall back to "unknown", so the label reads, for example, "V 1.0.0"
            // or "V unknown".
            AppContextHolder.context.packageManager.getPackageInfo(
                AppContextHolder.context.packageName, 
                0
            ).versionName ?: "unknown"
        } catch (e: PackageManager.NameNotFoundException) {
            "unknown"
        }
        tvVersion.text = "V $versionName"
        
        // Top icon click
        ivTopIcon.setOnClickListener(TopIconClickListener(this, 0))

        // Privacy policy
        viewPrivacy.setOnClickListener(PrivacyClickListener(this, 0))

        // Terms of service
        viewTerms.setOnClickListener(DispatchClickListener(this, 0))

        // Open source licenses
        viewLicense.setOnClickListener(LicenseClickListener(this, 0))
    }

    override fun initData() {
        // No additional data to load
    }
}
