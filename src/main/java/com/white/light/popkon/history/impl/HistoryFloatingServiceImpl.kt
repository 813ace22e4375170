package com.white.light.popkon.history.impl

import app.paywall.ads.AdSdkBridge

import floatingwindow.FloatingWindowManager
import floatingwindow.PlayerStateChangedListener

import android.widget.FrameLayout

import com.white.light.popkon.MainActivity

import services.HistoryFloatingService
import locator.ServiceLocator

class HistoryFloatingServiceImpl : HistoryFloatingService {
    override fun attach(context: MainActivity, container: FrameLayout) {
        FloatingWindowManager.getInstance().apply {
            this.activity = context
            this.container = container
            // 注册播放器监听
            ServiceLocator.get(AdSdkBridge::class.java)?.registerAdListener(PlayerStateChangedListener(this))
            // 加载历史数据
            fetchLatestHistory {
                showSmallPopup()
            }
        }
    }


    // 实现隐藏接口
    override fun hide() {
        FloatingWindowManager.getInstance().apply {
            releaseResources()
        }
    }

    override fun show() {
        // After hide() has released the window manager, show() does nothing; only attach() sets
        // the activity and container again.
        if (FloatingWindowManager.getInstance().released) {
            return
        }
        FloatingWindowManager.getInstance().fetchLatestHistory {
            FloatingWindowManager.getInstance().showSmallPopup()
        }
    }

    override fun destroy() {
        FloatingWindowManager.getInstance().apply {
            // The countdown timer is cancelled only while a show is pending; otherwise it is left
            // as is before the temporary destroy.
            if (pendingShow) {
                countDownTimer?.cancel()
                countDownTimer = null
            }
            switchToTemporaryDestroy()
        }
    }


}
