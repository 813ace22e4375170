/*
 * Zero-argument supplier whose kind picks the value: kind 0 calls AliVideoView.createDefaults on
 * every invoke, and any other kind returns DefaultsHolder.value as read at call time.
 */
package com.alivc.player.playerkits.shortvideolist.controller.player;

import defaults.DefaultsHolder;

import kotlin.jvm.functions.Function0;

public final class ViewDefaultsSupplier implements Function0 {

    public final int kind;


    public ViewDefaultsSupplier(int i) {
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return AliVideoView.createDefaults();
            default:
                return DefaultsHolder.value;
        }
    }
}
