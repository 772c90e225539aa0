/*
 * Narrows BaseQueue's poll to throw no checked exception; it may still return null.
 */
package app.pipeline;

import io.reactivex.annotations.Nullable;

public interface ConsumerQueue<T> extends BaseQueue<T> 
{
    @Nullable
    @Override
    T poll();
}
