package rx.operators;

import app.stream.OptionalStream;

/**
 * Adds nothing to OptionalStream; all behaviour comes from the superclass.
 */
public final class ObservableWrapper<T> extends OptionalStream<T> {
}
