package rx.operators;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableSource;

/**
 * Base for operators that read from exactly one upstream source and emit a stream of their own
 * type.
 */
public abstract class SingleUpstreamOperator<T, U> extends Observable<U> {
    public final ObservableSource<T> source;

    public SingleUpstreamOperator(ObservableSource<T> streamSource) {
        this.source = streamSource;
    }
}
