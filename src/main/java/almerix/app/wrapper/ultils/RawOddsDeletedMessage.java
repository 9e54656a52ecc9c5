/*
 * Odds-deleted message on the library's OddsDeletedMessage; the no-argument constructor hands the
 * superclass a new empty ArrayList rather than no collection.
 */
package almerix.app.wrapper.ultils;

import java.util.ArrayList;
import java.util.Collection;

import almerix.lib.recordfetcher.server.protocol.OddsDeletedMessage;

public class RawOddsDeletedMessage extends OddsDeletedMessage {

    public RawOddsDeletedMessage() {
        super(new ArrayList<OddsItem>());
    }

    public RawOddsDeletedMessage(Collection<OddsItem> odds) {
        super(odds);
    }

}
