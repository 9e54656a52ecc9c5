/*
 * Pairs a receive time with a Message so they travel together; both fields are final and set only
 * by the constructor, which stores a null message as given.
 */
package almerix.app.wrapper.ultils;

import almerix.lib.recordfetcher.server.protocol.Message;

/**
 * A message with the time, in milliseconds since the epoch, at which it was received.
 */
public class MessageHolder {

    private final long receiveTime;

    private final Message message;

    public MessageHolder(final long receiveTime, final Message message) {
        this.receiveTime = receiveTime;
        this.message = message;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public Message getMessage() {
        return message;
    }
}
