/*
 * Routes one click listener to one of two static handlers chosen by type. Type 0 calls
 * AUIShortVideoListFragment$initObserver$1.handleClick with the target as a fragment, and any
 * other value calls VideoContentView.a. The target is cast only at click time, so a mismatched
 * type and target fail with ClassCastException then.
 */
package com.alivc.player.playerkits.shortvideolist;

import android.view.View;

import com.vungle.ads.internal.ui.view.VideoContentView;

public final class ShortVideoClickDispatcher implements View.OnClickListener {
    public final int type;

    public ShortVideoClickDispatcher(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    public final Object target;

    @Override
    public final void onClick(View view) {
        switch (type) {
            case 0:
                AUIShortVideoListFragment$initObserver$1.handleClick((AUIShortVideoListFragment) target, view);
                break;
            default:
                VideoContentView.a((VideoContentView) target, view);
                break;
        }
    }
}
