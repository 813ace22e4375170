package app.reactive;

import streams.RequestScope;

/**
 * Implementations may throw; ScopeSupplier turns only LightweightException into a value.
 */
public interface ScopeProvider {
    RequestScope requestScope() throws Exception;
}
