/*
 * Uses the same single-target pattern for two callbacks: the deferred handler treats target as a
 * String and the state listener treats it as a SimpleVideoView, so each instance suits only one of
 * the two roles.
 */
package com.alivc.player.playerkits.shortvideolist.controller.player;

import com.aliyun.emas.apm.crash.q_2;
import com.aliyun.emas.apm.inject.Deferred;
import com.aliyun.emas.apm.inject.Provider;
import com.aliyun.player.IPlayer;

public final class PlayerStateListener implements IPlayer.OnStateChangedListener, Deferred.DeferredHandler {

    public final Object target;


    public PlayerStateListener(Object obj) {
        this.target = obj;
    }

    @Override // com.aliyun.emas.apm.inject.Deferred.DeferredHandler
    public void handle(Provider provider) {
        q_2.b((String) this.target, provider);
    }

    @Override // com.aliyun.player.IPlayer.OnStateChangedListener
    public void onStateChanged(int i) {
        // The raw player state integer is forwarded unchanged.
        SimpleVideoView.handleStateChanged((SimpleVideoView) this.target, i);
    }
}
