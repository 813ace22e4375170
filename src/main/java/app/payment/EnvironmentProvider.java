/*
 * Answers one of two requests depending on the kind given at construction: kind 0 yields the
 * payment method name "PLAY_STORE", and any other kind yields an application Context.
 */
package app.payment;

import android.content.Context;

import appcontext.AppContextHolder;
import com.white.light.valvora.DramaApplication;

import kotlin.jvm.functions.Function0;

public final class EnvironmentProvider implements Function0 {
    public final int kind;

    public EnvironmentProvider(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke() {
        switch (kind) {
            case 0:
                PaymentMethod paymentMethod = PaymentMethod.PLAY_STORE;
                return "PLAY_STORE";
            default:
                // The application's context is preferred. The holder's fallback context is used
                // only when no application is set, and having neither throws
                // IllegalStateException.
                DramaApplication dramaApplication = AppContextHolder.application;
                Context context;
                if (dramaApplication != null) {
                    context = dramaApplication.getApplicationContext();
                } else {
                    context = AppContextHolder.getContext();
                    if (context == null) {
                        throw new IllegalStateException("ContextProvider not initialized. Call AppContext.init() first.");
                    }
                }
                return context;
        }
    }
}
