// Stand-in for the record-fetcher protocol library, which cannot be had here: only the members
// that this client calls.
package almerix.lib.recordfetcher.server.protocol;

import java.util.Collection;

public class OddsSourcesRefreshedMessage extends Message {

    public Collection<String> refreshedSources;

    public OddsSourcesRefreshedMessage() {
        super("ODDS_SRC_REFRESHED");
    }
}
