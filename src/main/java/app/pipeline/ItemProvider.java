package app.pipeline;

import app.flow.Item;

/**
 * Implemented by anything able to hand out its Item of T.
 */
public interface ItemProvider<T> {
    Item<T> getItem();
}
