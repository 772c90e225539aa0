package app.pipeline;

import app.flow.Value;

/**
 * Implemented by anything able to hand out its Value of T.
 */
public interface ValueProvider<T> {
    Value<T> getValue();
}
