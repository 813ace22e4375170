/*
 * Pre-draw hook that sets the pendant view's horizontal translation on each pass, using the
 * pendant's animation state (translationOffset, collapsing, startX, startTranslationX). It reads
 * both views' left positions, so it waits until the anchor and the pendant have been laid out, and
 * until then it leaves the translation untouched.
 */
package app.paywall.handlers;

import android.view.View;
import android.view.ViewTreeObserver;

import com.white.light.valvora.paywall.ui.FirstRechargePendantView;

public final class PreDrawScrollListener implements ViewTreeObserver.OnPreDrawListener {
    public final FirstRechargePendantView pendant;

    public PreDrawScrollListener(FirstRechargePendantView firstRechargePendantView) {
        this.pendant = firstRechargePendantView;
    }

    @Override // android.view.ViewTreeObserver.OnPreDrawListener
    public final boolean onPreDraw() {
        FirstRechargePendantView firstRechargePendantView = this.pendant;
        View view = firstRechargePendantView.anchorView;
        View view2 = firstRechargePendantView.pendantView;
        // Before layout the left values are not settled, so the pass is skipped instead of placing
        // the pendant from them.
        if (view != null && view2 != null && view.isLaidOut()) {
            if (view2.isLaidOut()) {
                float f = firstRechargePendantView.translationOffset;
                // When collapsing, the target is anchor left + startX - pendant left, otherwise 0.
                // translationOffset blends from startTranslationX toward it. For example, start
                // 10, target 50 and offset 0.5 give 40 * 0.5 + 10 = 30.
                float left = (firstRechargePendantView.collapsing ? (view.getLeft() + firstRechargePendantView.startX) - view2.getLeft() : 0.0f) - firstRechargePendantView.startTranslationX;
                view2.setTranslationX((left * f) + firstRechargePendantView.startTranslationX);
            }
            // Every path returns true, so the pending draw always goes ahead.
            return true;
        }
        return true;
    }
}
