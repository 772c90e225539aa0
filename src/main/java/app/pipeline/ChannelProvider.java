package app.pipeline;

import app.channel.Channel;

/**
 * Implemented by anything able to hand out its Channel of T.
 */
public interface ChannelProvider<T> {
    Channel<T> getChannel();
}
