/*
 * Listens to a recommendation dialog's video player. When playback completes, it opens the bound
 * feed item from the dialog's activity. When the state becomes 3, it hides the holder's cover and
 * loading views. Errors and rendering start are ignored.
 */
package com.white.light.valvora.player.recommend

import android.view.View
import opener.BundleArgs
import com.alivc.player.playerkits.shortvideolist.listener.ISimpleVideoViewListener
import com.white.light.valvora.player.data.RecommendFeedItem

class RecommendVideoListener(
    val holder: PlayerRecommendDialog.Holder,
    val dialog: PlayerRecommendDialog,
    val feedItem: RecommendFeedItem
) : ISimpleVideoViewListener {

    override fun onRenderingStart() {
    }

    override fun onVideoCompletion() {
        // 视频播放完成，页面仍有效时打开该推荐内容
        val activity = dialog.activity ?: return
        // This check keeps the open call from running on an activity that is closing or already
        // destroyed.
        if (!activity.isFinishing && !activity.isDestroyed) {
            BundleArgs.open(activity, feedItem)
        }
    }

    override fun onPlayError(errorCode: Int, msg: String, extra: String) {
        // 播放错误不做处理
    }

    override fun onStateChanged(state: Int) {
        // 状态为 3 时隐藏封面和 loading
        if (state == 3) {
            holder.cover.visibility = View.GONE
            holder.loading.visibility = View.GONE
        }
    }
}
