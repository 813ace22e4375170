/*
 * Supplier whose kind picks the value: kind 0 returns the state of an AUIShortVideoListViewHolder,
 * and any other kind returns the membership manager of a MainActivity target.
 */
package com.alivc.player.playerkits.shortvideolist.skeleton;

import com.white.light.valvora.MainActivity;

import kotlin.jvm.functions.Function0;

public final class StateSupplier implements Function0 {

    public final int kind;

    /**
     * Cast to AUIShortVideoListViewHolder or MainActivity depending on kind, so the two must agree
     * at construction.
     */
    public final Object target;


    public StateSupplier(Object obj, int i) {
        this.kind = i;
        this.target = obj;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return AUIShortVideoListViewHolder.getState((AUIShortVideoListViewHolder) this.target);
            default:
                MainActivity mainActivity = (MainActivity) this.target;
                boolean launched = MainActivity.launchedFromRoot;
                return mainActivity.getMembershipManager();
        }
    }
}
