/*
 * Supplies a value on demand, selected by type. Type 0 treats the target as a Context and calls
 * provideFromContext, and any other value treats it as a FeedRepository and calls supplyValue.
 */
package com.alivc.player.playerkits.shortvideolist.component;

import android.content.Context;

import com.white.light.popkon.discover.data.FeedRepository;

import kotlin.jvm.functions.Function0;

public final class InteractiveValueSupplier implements  Function0 {
    public final int type;

    public InteractiveValueSupplier(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    public final Object target;

    @Override
    public final Object invoke() {
        switch (type) {
            case 0:
                return AUIShortVideoInteractiveComponent.provideFromContext((Context) target);
            default:
                return FeedRepository.supplyValue((FeedRepository) target);
        }
    }
}
