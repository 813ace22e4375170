/*
 * Supplier keyed by variant: 0 returns the UnlockAction from ServiceLocator, and any other value
 * calls KvManager's initialize and then returns MMKV's default instance.
 */
package paywall;

import com.tencent.mmkv.MMKV;

import kotlin.jvm.functions.Function0;

import kvstore.KvManager;

import locator.ServiceLocator;

import unlock.UnlockAction;

public final class LazyServiceProvider implements Function0 {
    public final int variant;

    public LazyServiceProvider(int i) {
        this.variant = i;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return (UnlockAction) ServiceLocator.get(UnlockAction.class);
            default:
                // initialize runs on every invoke of this branch, not only the first.
                KvManager.Companion.initialize();
                return MMKV.defaultMMKV();
        }
    }
}
