package app.pipeline;

import io.reactivex.CompletableSource;

/**
 * Implemented by anything able to hand out its untyped CompletableSource.
 */
public interface ResultProvider {
    CompletableSource getResult();
}
