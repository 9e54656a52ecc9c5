// Stand-in for the record-fetcher protocol library, which cannot be had here: only the members
// that this client calls.
package almerix.lib.recordfetcher.server.protocol;

import java.util.Collection;

public class EventsDeletedMessage extends Message {

    /**
     * The ids of the deleted events.
     */
    private Collection<String> events;

    public EventsDeletedMessage() {
        super("EVENTS_DELETED");
    }

    public Collection<String> getEvents() {
        return events;
    }
}
