/*
 * Function0 that returns the AdSdkBridge instance from ServiceLocator each time it is invoked.
 */
package app.paywall.handlers;

import app.paywall.ads.AdSdkBridge;
import kotlin.jvm.functions.Function0;
import locator.ServiceLocator;

public final class ResolveServiceAction implements Function0 {
    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        return (AdSdkBridge) ServiceLocator.get(AdSdkBridge.class);
    }
}
