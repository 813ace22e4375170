/*
 * Starts the language settings screen and lays out its list so every row is bound. It then reads
 * each row's title and whether its selected marker is visible. With English current, the titles
 * come as English, Simplified Chinese and Japanese, and only the first is marked.
 */
package com.white.light.valvora.profile

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.white.light.valvora.AppHost
import com.white.light.valvora.R
import com.white.light.valvora.profile.setting.language.LanguageSetActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The language screen lists English, Chinese and Japanese with English marked as the current one. */
@RunWith(RobolectricTestRunner::class)
class LanguageSetTest {
    @Test
    fun listsTheLanguagesWithEnglishSelected() {
        val app = RuntimeEnvironment.getApplication()
        val activity = AppHost.start(Intent(app, LanguageSetActivity::class.java))
        val list = activity.findViewById<RecyclerView>(R.id.language_rv)!!
        list.measure(0, 0)
        // A 1080 by 1920 layout is tall enough for all three rows to be children; a row outside it
        // would drop out of both lists.
        list.layout(0, 0, 1080, 1920)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        val titles = rows.map { it.findViewById<TextView>(R.id.tv_language_title)!!.text.toString() }
        val marked = rows.map { it.findViewById<View>(R.id.iv_language_selected)!!.visibility == View.VISIBLE }
        assertEquals(listOf("English", "简体中文", "日本語"), titles)
        assertEquals(listOf(true, false, false), marked)
    }
}
