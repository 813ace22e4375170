/*
 * A supplier that returns the service locator's AdSdkBridge entry each time it is invoked.
 */
package app.di.providers;

import app.paywall.ads.AdSdkBridge;

import kotlin.jvm.functions.Function0;

import locator.ServiceLocator;

public final class AdServiceProvider implements Function0 {
    @Override
    public final Object invoke() {
        return ServiceLocator.get(AdSdkBridge.class);
    }
}
