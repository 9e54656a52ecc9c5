// Stand-in for the record-fetcher protocol library, which cannot be had here: only the members
// that this client calls.
package almerix.lib.recordfetcher.server.protocol;

import java.util.Collection;

public class EventsChangedMessage extends Message {

    private Collection<AllEventsMessage.EventItem> events;

    public EventsChangedMessage() {
        super("EVENTS_CHANGED");
    }

    public Collection<AllEventsMessage.EventItem> getEvents() {
        return events;
    }
}
