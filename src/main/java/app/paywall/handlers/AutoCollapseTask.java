package app.paywall.handlers;

import com.ironsource.Yb;
import com.unity3d.ads.IUnityAdsTokenListener;
import com.unity3d.ads.UnityAds;
import com.white.light.valvora.jsb.impl.PurchaseProductHandler;
import com.white.light.valvora.paywall.ui.FirstRechargePendantView;

import kotlin.jvm.functions.Function0;

/**
 * kind 0 collapses the pendant, kinds 1 to 3 pass payload to other handlers, and any other kind
 * invokes payload as a Function0.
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
            case 1:
                Yb.P((Yb) this.payload);
                return;
            case 2:
                UnityAds.b((IUnityAdsTokenListener) this.payload);
                return;
            case 3:
                PurchaseProductHandler.showToast((String) this.payload);
                return;
            default:
                ((Function0) this.payload).invoke();
                return;
        }
    }
}
