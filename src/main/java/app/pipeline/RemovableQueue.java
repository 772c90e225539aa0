package app.pipeline;

import app.flow.Receiver;

/**
 * A Receiver that also lets a given element be taken back out.
 */
public interface RemovableQueue<T> extends Receiver<T> {
    boolean remove(T t);
}
