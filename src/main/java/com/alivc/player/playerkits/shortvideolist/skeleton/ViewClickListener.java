/*
 * Click listener that dispatches on kind: 0 forwards the view to
 * AUIShortVideoListViewHolder.handleClick, and any other kind passes the target, cast to
 * ComponentButton, and the view to ComponentButton.a.
 */
package com.alivc.player.playerkits.shortvideolist.skeleton;

import android.view.View;

import com.mbridge.msdk.config.dynamic.baseview.ComponentButton;

public final class ViewClickListener implements View.OnClickListener {

    public final int kind;

    public final Object target;


    /**
     * Arguments arrive target first, kind second; the target's type must match what kind expects.
     */
    public ViewClickListener(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                AUIShortVideoListViewHolder.handleClick((AUIShortVideoListViewHolder) this.target, view);
                return;
            default:
                ComponentButton.a((ComponentButton) this.target, view);
                return;
        }
    }
}
