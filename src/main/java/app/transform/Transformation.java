/*
 * Turns one Resource into another using i and i2; getId identifies it.
 */
package app.transform;

import engine.Resource;

public interface Transformation<T> {
    Resource<T> transform(Resource<T> resource, int i, int i2);

    String getId();
}
