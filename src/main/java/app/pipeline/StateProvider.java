package app.pipeline;

import io.reactivex.SingleSource;

/**
 * Implemented by anything able to hand out its SingleSource of T.
 */
public interface StateProvider<T> {
    SingleSource<T> getState();
}
