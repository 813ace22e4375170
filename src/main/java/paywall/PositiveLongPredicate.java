/*
 * Function that takes a Long and returns Boolean true only when the value is greater than zero.
 */
package paywall;

import kotlin.jvm.functions.Function1;

public final class PositiveLongPredicate implements Function1 {
    @Override // kotlin.jvm.functions.Function1
    public final Object invoke(Object obj) {
        // Zero and negative values give false; a null argument fails on unboxing and a non-Long
        // argument fails the cast.
        return Boolean.valueOf(((Long) obj).longValue() > 0);
    }
}
