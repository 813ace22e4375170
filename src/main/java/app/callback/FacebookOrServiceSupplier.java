/*
 * Returns a value chosen by kind. Kind 0 gives the constant string "facebook", and any other kind
 * gives the FirstRechargePendantService registered in the ServiceLocator.
 */
package app.callback;

import com.white.light.valvora.MainActivity;

import kotlin.jvm.functions.Function0;

import services.FirstRechargePendantService;
import locator.ServiceLocator;

public final class FacebookOrServiceSupplier implements Function0 {
    // selects which value this supplier returns
    public final int kind;

    public FacebookOrServiceSupplier(int i) {
        this.kind = i;
    }

    @Override // kotlin.jvm.functions.Function0
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return "facebook";
            default:
                boolean launchedFromRoot = MainActivity.Companion.getLaunchedFromRoot();
                // The result is returned as Object, so callers must cast it to the type that
                // matches the kind they built.
                return (FirstRechargePendantService) ServiceLocator.get(FirstRechargePendantService.class);
        }
    }
}
