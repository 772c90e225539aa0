package app.pipeline;

import io.reactivex.MaybeSource;

/**
 * Implemented by anything able to hand out its MaybeSource of T.
 */
public interface ItemProvider<T> {
    MaybeSource<T> getItem();
}
