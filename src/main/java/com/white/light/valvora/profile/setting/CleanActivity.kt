package com.white.light.valvora.profile.setting

import com.airbnb.deeplinkdispatch.DeepLink
import com.white.light.valvora.R
import com.white.light.valvora.commonui.view.SettingItemView
import com.white.light.valvora.skeleton.BaseActivity

@DeepLink("valvora://profile/clean")
class CleanActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_clean
    }

    override fun initViews() {
        // Both views are looked up but given no listeners here, so tapping them does nothing.
        val viewCache = findViewById<SettingItemView>(R.id.view_cache)
        val viewData = findViewById<SettingItemView>(R.id.view_data)
    }

    override fun initData() {
        // No data to initialize
    }


}
