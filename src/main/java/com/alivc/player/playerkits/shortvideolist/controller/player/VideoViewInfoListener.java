/*
 * Forwards player info events, with their InfoBean, to AliVideoView.handleInfo for the stored
 * target.
 */
package com.alivc.player.playerkits.shortvideolist.controller.player;

import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoBean;

import app.login.FacebookLoginProvider;
import app.login.ViewOwnerHolder;

public final class VideoViewInfoListener implements IPlayer.OnInfoListener, com.facebook.h_2.d_2 {

    public final Object target;

    public VideoViewInfoListener(AliVideoView aliVideoView) {
        this.target = aliVideoView;
    }

    /**
     * Only the holder is kept as target; the provider argument is not stored anywhere.
     */
    public VideoViewInfoListener(FacebookLoginProvider facebookLoginProvider, ViewOwnerHolder viewOwnerHolder) {
        this.target = viewOwnerHolder;
    }

    @Override // com.aliyun.player.IPlayer.OnInfoListener
    public void onInfo(InfoBean infoBean) {
        // The cast requires target to be an AliVideoView.
        AliVideoView.handleInfo((AliVideoView) this.target, infoBean);
    }
}
