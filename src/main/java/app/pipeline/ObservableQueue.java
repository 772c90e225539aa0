package app.pipeline;

import app.handle.Handle;

/**
 * A prioritized queue that is also a Handle; it adds no members.
 */
public interface ObservableQueue<T> extends PrioritizedQueue<T>, Handle {
}
