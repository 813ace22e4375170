package com.white.light.valvora.home

import android.view.View
import android.view.View.MeasureSpec
import android.view.ViewGroup
import com.white.light.valvora.R
import com.white.light.valvora.commonui.view.TagFlowLayout
import com.white.light.valvora.commonui.view.ValvoraSwitch
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Faults mended in the common widgets. */
@RunWith(RobolectricTestRunner::class)
class WidgetsTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun tagFlowLayoutWrapsWhereItMeasuredAndSpacesEveryRow() {
        val layout = TagFlowLayout(context)
        layout.setHorizontalSpacing(10)
        layout.setVerticalSpacing(5)
        val tags = listOf(40, 45, 40).map { w -> View(context).also { layout.addView(it, ViewGroup.MarginLayoutParams(w, 20)) } }
        // 40 + 10 + 45 = 95 fits a row of 100; the third tag goes to the second row.
        layout.measure(MeasureSpec.makeMeasureSpec(100, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED))
        layout.layout(0, 0, 100, layout.measuredHeight)
        assertEquals(20 + 5 + 20, layout.measuredHeight)
        assertEquals(listOf(0 to 0, 50 to 0, 0 to 25), tags.map { it.left to it.top })
    }

    @Test
    fun valvoraSwitchTakesItsThumbColourFromXml() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(R.attr.valvoraThumbColor, "#FF00FF00").build()
        assertEquals(0xFF00FF00.toInt(), ValvoraSwitch(context, attrs).thumbColor)
    }

    @Test
    fun valvoraSwitchWithAWrapContentHeightKeepsItsDefaultSize() {
        val attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.layout_height, "wrap_content").build()
        assertEquals(32f, ValvoraSwitch(context, attrs).thumbSize)
    }
}
