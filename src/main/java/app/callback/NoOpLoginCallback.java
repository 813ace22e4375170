package app.callback;

import com.white.light.valvora.unlock.impl.unlock.ui.CheckLoginView;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Login callback that ignores its string argument and always returns Unit.
 */
public final class NoOpLoginCallback implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        String safeParams = (String) obj;
        CheckLoginView.Companion companion = CheckLoginView.Companion;
        return Unit.a;
    }
}
