/*
 * Holds a Context and returns whatever createFromContext produces for it; nothing is cached, so
 * every invoke calls it again.
 */
package com.alivc.player.playerkits.shortvideolist.component;

import android.content.Context;

import kotlin.jvm.functions.Function0;

public final class InteractiveContextSupplier implements Function0 {
    public InteractiveContextSupplier(Context context) {
        this.context = context;
    }

    public final Context context;

    @Override
    public final Object invoke() {
        return AUIShortVideoInteractiveComponent.createFromContext(context);
    }
}
