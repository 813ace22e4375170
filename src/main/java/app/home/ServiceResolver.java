package app.home;

import com.white.light.valvora.MainActivity;

import kotlin.jvm.functions.Function0;

import app.service.ApiService;
import locator.ServiceLocator;

/**
 * Resolves ApiService from the global ServiceLocator on each call; it does not read any
 * activity-held instance.
 */
public final class ServiceResolver implements Function0<ApiService> {
    @Override // kotlin.jvm.functions.Function0
    public final ApiService invoke() {
        boolean flag = MainActivity.flag;
        return (ApiService) ServiceLocator.get(ApiService.class);
    }
}
