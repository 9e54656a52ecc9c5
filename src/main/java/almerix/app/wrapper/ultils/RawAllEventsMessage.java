/*
 * Events message whose items extend the library's event items with a collection of RawRecord
 * values; the no-argument constructor uses type ALL_EVENTS and a new empty list.
 */
package almerix.app.wrapper.ultils;

import java.util.ArrayList;
import java.util.Collection;

import almerix.lib.recordfetcher.server.protocol.AllEventsMessage;
import almerix.lib.recordfetcher.server.protocol.Message;

public class RawAllEventsMessage extends Message {

    private static final String MSG_TYPE = "ALL_EVENTS";

    private Collection<RawEventItem> events;

    public RawAllEventsMessage() {
        this(MSG_TYPE, new ArrayList<RawEventItem>());
    }

    /**
     * Keeps the given collection reference rather than a copy, so later changes by the caller show
     * in the message.
     */
    public RawAllEventsMessage(final String type, final Collection<RawEventItem> events) {
        super(type);
        this.events = events;
    }

    public Collection<RawEventItem> getEvents() {
        return events;
    }

    public void setEvents(final Collection<RawEventItem> events) {
        this.events = events;
    }


    public static class RawEventItem extends AllEventsMessage.EventItem {

        public Collection<RawRecord> records;
    }
}
