// Stand-in for the record-fetcher protocol library, which cannot be had here: only the members
// that this client calls.
package almerix.lib.recordfetcher.server.protocol;

import java.util.Collection;

public class Events2ndLiveStateChangedMessage extends Message {

    public Collection<AllEventsMessage.EventItem> events;

    public Events2ndLiveStateChangedMessage() {
        super("EVENTS_2ND_LS_CHANGED");
    }
}
