package app.pipeline;

import app.channel.ChannelLink;

/**
 * A prioritized queue that can also act as a ChannelLink.
 */
public interface PrioritizedChannel<T> extends PrioritizedQueue<T>, ChannelLink {
}
