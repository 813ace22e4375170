/*
 * Passes the given byte table and string table straight to BaseRegistry.
 */
package app.di.lazy;

import com.airbnb.deeplinkdispatch.BaseRegistry;

public final class DeepLinkRegistry extends BaseRegistry {
    public DeepLinkRegistry(byte[] bytes, String[] strings) {
        super(bytes, strings);
    }
}
