/*
 * Stateless click listener that forwards every clicked view to
 * AUIShortVideoInteractiveComponent.handleClick.
 */
package com.alivc.player.playerkits.shortvideolist.component;

import android.view.View;

public final class InteractiveClickListener implements View.OnClickListener {
    public InteractiveClickListener() {
    }

    @Override
    public final void onClick(View view) {
        AUIShortVideoInteractiveComponent.handleClick(view);
    }
}
