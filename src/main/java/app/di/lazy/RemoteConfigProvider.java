/*
 * A supplier that returns the service locator's ApiService entry each time it is invoked.
 */
package app.di.lazy;

import kotlin.jvm.functions.Function0;

import app.service.ApiService;
import locator.ServiceLocator;

public final class RemoteConfigProvider implements Function0 {
    @Override
    public final Object invoke() {
        return ServiceLocator.get(ApiService.class);
    }
}
