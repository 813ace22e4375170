package app.paywall.handlers;

import com.white.light.valvora.paywall.ui.FirstRechargePendantView;

import kotlin.jvm.functions.Function0;

/**
 * kind 0 collapses the pendant, and any other kind invokes payload as a Function0. (The merged
 * class's kinds 1 to 3, IronSource- and Unity-internal calls and a JS-bridge toast, are left out.)
 */
public final class AutoCollapseTask implements Runnable {
    public final int kind;
    public final Object payload;

    public AutoCollapseTask(Object obj, int i) {
        this.kind = i;
        this.payload = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                FirstRechargePendantView firstRechargePendantView = (FirstRechargePendantView) this.payload;
                FirstRechargePendantView.Config config = firstRechargePendantView.config;
                // Collapses only if a config exists with autoCollapse on and the pendant is not
                // already collapsed. A run after a manual collapse does nothing.
                if (config != null && config.autoCollapse && !firstRechargePendantView.collapsed) {
                    firstRechargePendantView.collapse(true);
                    return;
                }
                return;
            default:
                ((Function0) this.payload).invoke();
                return;
        }
    }
}
