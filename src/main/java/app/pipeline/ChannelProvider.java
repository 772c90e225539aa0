package app.pipeline;

import org.reactivestreams.Publisher;

/**
 * Implemented by anything able to hand out its Publisher of T.
 */
public interface ChannelProvider<T> {
    Publisher<T> getChannel();
}
