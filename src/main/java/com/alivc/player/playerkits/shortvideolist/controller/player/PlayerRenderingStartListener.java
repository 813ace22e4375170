/*
 * Adapts one stored target to three callback roles: a player rendering-start listener, a
 * deferred-dependency handler and an insets listener. Each callback casts target to the type that
 * role expects and forwards to a static method on that type, so an instance only works for the
 * role matching its target's runtime class.
 */
package com.alivc.player.playerkits.shortvideolist.controller.player;

import android.view.View;

import com.aliyun.emas.apm.crash.q_2;
import com.aliyun.emas.apm.inject.Deferred;
import com.aliyun.emas.apm.inject.Provider;
import com.aliyun.player.IPlayer;
import com.unity3d.ads.adplayer.AndroidWebViewContainer;

import insets.InsetsCompat;
import insets.InsetsListener;

public final class PlayerRenderingStartListener implements IPlayer.OnRenderingStartListener, Deferred.DeferredHandler, InsetsListener {

    /**
     * Held untyped on purpose; its runtime class decides which of the three callbacks can run
     * without a ClassCastException.
     */
    public final Object target;


    public PlayerRenderingStartListener(Object obj) {
        this.target = obj;
    }

    @Override // insets.InsetsListener
    public InsetsCompat onApplyInsets(View view, InsetsCompat insetsCompat) {
        // The view and incoming insets pass straight through, and the container's result becomes
        // the insets this listener reports as applied.
        return AndroidWebViewContainer.b((AndroidWebViewContainer) this.target, view, insetsCompat);
    }

    @Override // com.aliyun.emas.apm.inject.Deferred.DeferredHandler
    public void handle(Provider provider) {
        q_2.c((q_2) this.target, provider);
    }

    @Override // com.aliyun.player.IPlayer.OnRenderingStartListener
    public void onRenderingStart() {
        SimpleVideoView.handleRenderingStart((SimpleVideoView) this.target);
    }
}
