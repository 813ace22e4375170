/*
 * Zero-argument supplier whose result depends on the variant given at construction. Variant 0
 * yields the LoginService from ServiceLocator, 1 yields an application Context, and any other
 * value yields the AdSdkBridge from ServiceLocator. Each lookup happens on every invoke, not at
 * construction.
 */
package paywall;

import android.content.Context;

import app.login.impl.LoginService;

import com.white.light.valvora.DramaApplication;
import com.white.light.valvora.SplashActivity;

import kotlin.jvm.functions.Function0;

import locator.ServiceLocator;

import appcontext.AppContextHolder;

import app.paywall.ads.AdSdkBridge;

public final class LazyContextProvider implements Function0 {
    public final int variant;

    public LazyContextProvider(int i) {
        this.variant = i;
    }

    @Override
    public final Object invoke() {
        switch (this.variant) {
            case 0:
                return (LoginService) ServiceLocator.get(LoginService.class);
            case 1:
                Context context = AppContextHolder.getContext();
                DramaApplication dramaApplication = AppContextHolder.application;
                // The application's own context takes precedence and the holder's context is the
                // fallback; with neither set, invoke throws IllegalStateException.
                if (dramaApplication != null) {
                    context = dramaApplication.getApplicationContext();
                } else if (context == null) {
                    throw new IllegalStateException("ContextProvider not initialized. Call AppContext.init() first.");
                }
                return context;
            default:
                int num = SplashActivity.DEFAULT_VALUE;
                return (AdSdkBridge) ServiceLocator.get(AdSdkBridge.class);
        }
    }
}
