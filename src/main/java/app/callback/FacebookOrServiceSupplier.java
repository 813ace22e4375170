package app.callback;

import com.white.light.valvora.MainActivity;
import com.white.light.valvora.unlock.impl.unlock.ui.CheckLoginView;

import kotlin.jvm.functions.Function0;

import service.FirstRechargePendantService;
import locator.ServiceLocator;

/**
 * Shared Kotlin supplier whose result depends on kind: zero yields the login provider name,
 * anything else the registered FirstRechargePendantService.
 */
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
                CheckLoginView.Companion companion = CheckLoginView.Companion;
                return "facebook";
            // May return null when ServiceLocator has nothing registered for the class.
            default:
                boolean launchedFromRoot = MainActivity.launchedFromRoot;
                return (FirstRechargePendantService) ServiceLocator.get(FirstRechargePendantService.class);
        }
    }
}
