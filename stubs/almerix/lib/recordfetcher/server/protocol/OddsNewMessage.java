// Stand-in for the record-fetcher protocol library, which cannot be had here: only the members
// that this client calls.
package almerix.lib.recordfetcher.server.protocol;

/**
 * Only its odds item is used here.
 */
public class OddsNewMessage {

    public static class OddsItem {

        public String eventId;
    }
}
