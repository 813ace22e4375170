/*
 * Shows the app's language choices as a list. onCreate inflates the view binding, wires the back
 * button, and builds a type registry that tells LanguageSettingAdapter which binders render
 * LanguageSettingEntity rows. It then builds three entries, English, Chinese and Japanese, marking
 * as selected the one whose code equals languageCode, and loads them into the adapter. The adapter
 * is created fresh on each onCreate, so its item list starts empty before the entries are added.
 */
package com.white.light.valvora.profile.setting.language

import adapter.LanguageSettingAdapter
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import locale.AppInitializer
import binder.ItemBinder
import com.airbnb.deeplinkdispatch.DeepLink
import com.white.light.valvora.R
import com.white.light.valvora.profile.setting.language.entity.LanguageSettingEntity
import com.white.light.valvora.skeleton.BasicActivity
import utils.ViewVisibilityUtils
import databinding.LanguageSetBinding
import languageview.BackClickListener
import languageview.ItemViewBinder
import app.adapter.ViewHolderRegistry as TypeRegistry

@DeepLink("valvora://profile/language")
class LanguageSetActivity : BasicActivity() {
    private lateinit var viewBinding: LanguageSetBinding
    private lateinit var languageSettingAdapter: LanguageSettingAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ViewVisibilityUtils.setup(this)
        viewBinding = LanguageSetBinding.inflate(layoutInflater)
        viewBinding.backView.setOnClickListener(BackClickListener(this))
        setContentView(viewBinding.root)
        // Only LanguageSettingEntity is registered, so that is the row type the adapter's factory
        // is set up to bind, through ItemBinder(1) and ItemViewBinder.
        val factory = TypeRegistry<Any>().apply {
            register(LanguageSettingEntity::class.java, ItemBinder(1), ItemViewBinder())
        }
        languageSettingAdapter = LanguageSettingAdapter(factory)
        // A LinearLayoutManager with default settings lays the rows out in one vertical column.
        viewBinding.recyclerView.layoutManager =
            LinearLayoutManager(this@LanguageSetActivity)
        viewBinding.recyclerView.adapter = languageSettingAdapter

        AppInitializer.instance
        // This value drives each entry's select flag: with "en", English gets true while Chinese
        // and Japanese get false.
        val languageCode = "en"
        // Each entry holds a title, a subtitle, a language code and the select flag; English uses
        // the same string resource for both title and subtitle.
        val dataList = listOf(
            LanguageSettingEntity(
                getString(R.string.language_english),
                getString(R.string.language_english),
                "en",
                languageCode == "en"
            ),
            LanguageSettingEntity(
                getString(R.string.language_chinese_native),
                getString(R.string.language_chinese),
                "zh",
                languageCode == "zh"
            ),
            LanguageSettingEntity(
                getString(R.string.language_japanese_native),
                getString(R.string.language_japanese),
                "ja",
                languageCode == "ja"
            )
        )
        run {
            // addAll appends rather than replaces, and notifyDataSetChanged redraws the whole list
            // because no item range is given.
            languageSettingAdapter.items.addAll(dataList)
            languageSettingAdapter.notifyDataSetChanged()
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
