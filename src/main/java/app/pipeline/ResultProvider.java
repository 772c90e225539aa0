package app.pipeline;

import app.flow.Result;

/**
 * Implemented by anything able to hand out its untyped Result.
 */
public interface ResultProvider {
    Result getResult();
}
