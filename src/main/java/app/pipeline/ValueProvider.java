package app.pipeline;

import io.reactivex.Maybe;

/**
 * Implemented by anything able to hand out its Maybe of T.
 */
public interface ValueProvider<T> {
    Maybe<T> getValue();
}
