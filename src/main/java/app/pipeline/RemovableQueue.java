package app.pipeline;

import io.reactivex.FlowableSubscriber;

/**
 * A FlowableSubscriber that also lets a given element be taken back out.
 */
public interface RemovableQueue<T> extends FlowableSubscriber<T> {
    boolean remove(T t);
}
