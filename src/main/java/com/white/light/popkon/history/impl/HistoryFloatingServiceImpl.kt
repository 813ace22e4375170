/*
 * Drives the shared FloatingWindowManager singleton through its lifecycle. create binds the
 * activity and container, registers a player listener when an AdSdkBridge is available from the
 * service locator, and shows the small popup once the latest history has been fetched. hide
 * releases the manager's resources, and refresh fetches and shows again unless the manager was
 * released. destroy cancels any pending countdown before switching the manager to a
 * temporary-destroy state.
 */
package com.white.light.popkon.history.impl

import app.paywall.ads.AdSdkBridge

import floatingwindow.FloatingWindowManager
import floatingwindow.FirstChapterStartListener as PlayerStateChangedListener

import android.widget.FrameLayout

import android.app.Activity

import app.service.FloatingWindowService
import locator.ServiceLocator

class HistoryFloatingServiceImpl : FloatingWindowService {
    override fun create(context: Activity, container: FrameLayout) {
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

    override fun refresh() {
        // After hide() has released the window manager, refresh() does nothing; only create() sets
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
            // A countdown timer is only cancelled while a show is pending; nulling the field drops
            // the reference to the cancelled timer.
            if (pendingShow) {
                countDownTimer?.cancel()
                countDownTimer = null
            }
            switchToTemporaryDestroy()
        }
    }


}
