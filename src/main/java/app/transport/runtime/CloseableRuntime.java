package app.transport.runtime;

import persistence.EventDatabase;

import java.io.Closeable;
import java.io.IOException;

/**
 * Only valid when the concrete subclass is a RuntimeComponent; close casts to it and closes the
 * event database it provides.
 */
public abstract class CloseableRuntime implements Closeable {
    @Override // java.io.Closeable
    public final void close() throws IOException {
        ((EventDatabase) ((RuntimeComponent) this).eventStoreProvider.get()).close();
    }
}
