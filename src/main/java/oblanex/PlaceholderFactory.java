/*
 * Provider whose get returns a fresh, stateless Placeholder on every call.
 */
package oblanex;

import playcore.Provider2;

public final class PlaceholderFactory implements Provider2 {
    public PlaceholderFactory() {
    }

    @Override
    public final Object get() {
        return new Placeholder();
    }
}
