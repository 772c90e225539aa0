package app.pipeline;

import app.flow.Task;

/**
 * Implemented by anything able to hand out its Task of T.
 */
public interface TaskProvider<T> {
    Task<T> getTask();
}
