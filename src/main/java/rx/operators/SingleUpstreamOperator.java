package rx.operators;

import app.stream.Stream;
import app.stream.StreamSource;

/**
 * Base for operators that read from exactly one upstream source and emit a stream of their own
 * type.
 */
public abstract class SingleUpstreamOperator<T, U> extends Stream<U> {
    public final StreamSource<T> source;

    public SingleUpstreamOperator(StreamSource<T> streamSource) {
        this.source = streamSource;
    }
}
