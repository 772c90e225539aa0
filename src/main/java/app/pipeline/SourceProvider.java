package app.pipeline;

import io.reactivex.ObservableSource;

/**
 * Implemented by anything able to hand out its ObservableSource of T.
 */
public interface SourceProvider<T> {
    ObservableSource<T> getSource();
}
