/*
 * Appends three strings to a builder, and serves as an AutoDispose scope provider whose scope
 * never completes.
 */
package app.text;

import autodispose2.ScopeProvider;
import io.reactivex.rxjava3.core.CompletableSource;
import io.reactivex.rxjava3.internal.operators.completable.CompletableNever;

public final class ConcatHelper implements ScopeProvider {
    /**
     * For example, "a", "b" and "c" append "abc"; a null part is appended as "null".
     */
    public static void concatInto(String first, String second, String third, StringBuilder sb) {
        sb.append(new StringBuilder().append(first).append(second).append(third).toString());
    }

    @Override
    public CompletableSource requestScope() {
        // CompletableNever never emits, so bindings to this scope never end on their own.
        return CompletableNever.INSTANCE;
    }
}
