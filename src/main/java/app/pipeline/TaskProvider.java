package app.pipeline;

import io.reactivex.Flowable;

/**
 * Implemented by anything able to hand out its Flowable of T.
 */
public interface TaskProvider<T> {
    Flowable<T> getTask();
}
