package app.pipeline;

import app.flow.State;

/**
 * Implemented by anything able to hand out its State of T.
 */
public interface StateProvider<T> {
    State<T> getState();
}
