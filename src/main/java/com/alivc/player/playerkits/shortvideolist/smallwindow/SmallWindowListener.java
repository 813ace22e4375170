/*
 * Adapts one target object to two callback interfaces: a player completion is forwarded to
 * SmallWindowPlayer.handleCompletion and a success result to AFb1cSDK.a, each casting the target
 * to the type that call needs.
 */
package com.alivc.player.playerkits.shortvideolist.smallwindow;

import com.aliyun.player.IPlayer;
import com.appsflyer.internal.AFb1cSDK;
import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.tasks.OnSuccessListener;

public final class SmallWindowListener implements IPlayer.OnCompletionListener, OnSuccessListener {
    /**
     * The target must have the type that the firing callback casts to, or that callback throws
     * ClassCastException.
     */
    public final Object target;

    public SmallWindowListener(Object target) {
        this.target = target;
    }

    @Override
    public void onCompletion() {
        SmallWindowPlayer.handleCompletion((SmallWindowPlayer)this.target);
    }

    @Override
    public void onSuccess(Object appSetIdInfo) {
        AFb1cSDK.a((AFb1cSDK)this.target, (AppSetIdInfo)appSetIdInfo);
    }
}
