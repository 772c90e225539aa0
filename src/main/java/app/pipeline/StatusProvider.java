package app.pipeline;

import io.reactivex.Observable;

/**
 * Implemented by anything able to hand out its Observable of T.
 */
public interface StatusProvider<T> {
    Observable<T> getStatus();
}
