// Stand-in for the record-fetcher protocol library, which cannot be had here: only the members
// that this client calls.
package almerix.lib.recordfetcher.server.protocol;

/**
 * Only its event item is used here.
 */
public class AllEventsMessage {

    public static class EventItem {

        public String eventId;
    }
}
