/*
 * Callback that returns a CompletableSource and may throw any exception.
 */
package app.reactive;

import io.reactivex.rxjava3.core.CompletableSource;

public interface ScopeProvider {
    CompletableSource requestScope() throws Exception;
}
