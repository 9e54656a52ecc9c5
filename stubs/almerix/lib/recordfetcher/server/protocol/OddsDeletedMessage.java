// Stand-in for the record-fetcher protocol library, which cannot be had here: only the members
// that this client calls.
package almerix.lib.recordfetcher.server.protocol;

import java.util.Collection;

public class OddsDeletedMessage extends Message {

    private Collection<OddsItem> odds;

    public OddsDeletedMessage(final Collection<OddsItem> odds) {
        super("ODDS_DELETED");
        this.odds = odds;
    }

    public Collection<OddsItem> getOdds() {
        return odds;
    }

    /**
     * The odds deleted from one event.
     */
    public static class OddsItem {

        public String eventId;

        public Collection<OddInfo> odds;
    }

    public static class OddInfo {

        public long oddId;

        public String source;
    }
}
