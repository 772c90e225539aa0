package app.pipeline;

import app.flow.Source;

/**
 * Implemented by anything able to hand out its Source of T.
 */
public interface SourceProvider<T> {
    Source<T> getSource();
}
