/*
 * Packs one of four deferred calls into a Runnable, selected by type. Type 0 notifies an
 * OnPanelEventListener of a ChapterBasicInfo through
 * AUIShortVideoPanelAdapter.notifyChapterSelected. Type 1 calls h6.e with a MaxErrorImpl, type 2
 * calls u4_2.d with a u4_2.b_2, and any other value calls Va_2.d with a LevelPlayAdError. Target
 * and argument are stored untyped and cast in run, so the type code must match the objects given
 * to the constructor.
 */
package com.alivc.player.playerkits.shortvideolist.component;

import com.alivc.player.playerkits.shortvideolist.listener.OnPanelEventListener;
import com.applovin.impl.h6;
import com.applovin.impl.mediation.MaxErrorImpl;
import com.applovin.impl.u4_2;
import com.ironsource.Va_2;
import com.unity3d.mediation.LevelPlayAdError;
import com.white.light.popkon.player.data.ChapterBasicInfo;

public final class InteractiveRunnableDispatcher implements Runnable {
    public final int type;

    public InteractiveRunnableDispatcher(int type, Object target, Object argument) {
        this.type = type;
        this.target = target;
        this.argument = argument;
    }

    public final Object target;

    public final Object argument;

    @Override // java.lang.Runnable
    public final void run() {
        switch (type) {
            case 0:
                AUIShortVideoPanelAdapter.notifyChapterSelected((OnPanelEventListener) target, (ChapterBasicInfo) argument);
                break;
            case 1:
                h6.e((h6) target, (MaxErrorImpl) argument);
                break;
            case 2:
                u4_2.d((u4_2) target, (u4_2.b_2) argument);
                break;
            // Catch-all: any type other than 0, 1 or 2, negatives included, ends here.
            default:
                Va_2.d((Va_2) target, (LevelPlayAdError) argument);
                break;
        }
    }
}
