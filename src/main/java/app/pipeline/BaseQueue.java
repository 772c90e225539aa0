/*
 * Declares a queue contract: offer, nullable poll, emptiness, clearing, and a two-element matches
 * check.
 */
package app.pipeline;

import io.reactivex.annotations.NonNull;
import io.reactivex.annotations.Nullable;

public interface BaseQueue<T> {
    boolean offer(@NonNull T t);

    @Nullable T poll() throws Exception;

    boolean isEmpty();

    void clear();

    boolean matches(@NonNull T first, @NonNull T second);
}
