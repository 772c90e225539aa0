/*
 * Decodes a source T into a Resource of Z; getId names the decoder.
 */
package app.transform;

import java.io.IOException;

import engine.Resource;

public interface ResourceDecoder<T, Z> {
    Resource<Z> decode(T t, int i, int i2) throws IOException;

    String getId();
}
