package app.pipeline;

import org.reactivestreams.Subscription;

/**
 * A prioritized queue that can also act as a Subscription.
 */
public interface PrioritizedChannel<T> extends PrioritizedQueue<T>, Subscription {
}
