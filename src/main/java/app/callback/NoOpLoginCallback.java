/*
 * Takes one argument, casts it to String and returns Unit with no other effect; a non-String
 * argument throws ClassCastException.
 */
package app.callback;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class NoOpLoginCallback implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        String safeParams = (String) obj;
        return Unit.INSTANCE;
    }
}
