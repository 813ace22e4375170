/*
 * Shows a banner item built from two remote images, a background and a text layer, and hands
 * clicks on the whole item to SubmitClickListener. bindData sets both images and records the
 * background URL.
 */
package com.white.light.valvora.commonui.view

import app.widgets.SubmitClickListener
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import com.white.light.valvora.R
import com.white.light.valvora.image.AdvancedDraweeView

class ActivityView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : ConstraintLayout(context, attrs, defStyle) {

    // 通过 findViewById 获取布局中的控件
    val bannerBgView: AdvancedDraweeView
    val bannerTxtView: AdvancedDraweeView
    /**
     * Holds the last background URL passed to bindData, which may be null.
     */
    var bannerUrl: String? = null
    var onItemClick: ((String) -> Unit)? = null

    init {
        // 直接在视图内部加载布局
        val view = LayoutInflater.from(context).inflate(R.layout.view_activity_item, this, true)
        bannerBgView = view.findViewById(R.id.banner_bg)
        bannerTxtView = view.findViewById(R.id.banner_txt)
        // 将自身自身的点击事件绑定到这里
        view.setOnClickListener(SubmitClickListener(this))
    }

    /**
     * 控件对外暴露的方法，只需要传递数据即可
     */
    fun bindData(bgUrls: String?, txtUrls: String?) {
        // 将数据加载到内部控件上
        bannerUrl = bgUrls
        // The two images load under separate roomName keys, and null URLs are passed to load
        // unchanged.
        bannerBgView.load(bgUrls, roomName = "profile_banner_bg")
        bannerTxtView.load(txtUrls, roomName = "profile_banner_txt")
    }
}
