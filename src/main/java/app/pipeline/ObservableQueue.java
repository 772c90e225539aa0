package app.pipeline;

import io.reactivex.disposables.Disposable;

/**
 * A prioritized queue that is also a Disposable; it adds no members.
 */
public interface ObservableQueue<T> extends PrioritizedQueue<T>, Disposable {
}
