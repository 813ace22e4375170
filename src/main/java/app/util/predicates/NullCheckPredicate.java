package app.util.predicates;

import kotlin.jvm.functions.Function1;

public final class NullCheckPredicate implements Function1 {
    @Override
    public final Object invoke(Object it) {
        // True only for null; every non-null value, including false or empty ones, yields false.
        return Boolean.valueOf(it == null);
    }
}
