package app.pipeline;

import app.flow.Status;

/**
 * Implemented by anything able to hand out its Status of T.
 */
public interface StatusProvider<T> {
    Status<T> getStatus();
}
