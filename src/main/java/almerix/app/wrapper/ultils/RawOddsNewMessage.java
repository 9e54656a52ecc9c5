/*
 * Odds-new message carrying RawOddsItem entries, each adding a collection of RawRecord values to
 * the library's odds item; public constructors fix the type to ODDS_NEW, while the protected one
 * lets the caller choose the type.
 */
package almerix.app.wrapper.ultils;

import java.util.ArrayList;
import java.util.Collection;

import almerix.lib.recordfetcher.server.protocol.Message;
import almerix.lib.recordfetcher.server.protocol.OddsNewMessage;

public class RawOddsNewMessage extends Message {

    private static final String MSG_TYPE = "ODDS_NEW";

    private Collection<RawOddsItem> odds;

    public static class RawOddsItem extends OddsNewMessage.OddsItem {

        public Collection<RawRecord> records;

    }


    public RawOddsNewMessage() {
        this(new ArrayList<RawOddsItem>());
    }

    public RawOddsNewMessage(final Collection<RawOddsItem> odds) {
        super(MSG_TYPE);
        setOdds(odds);
    }

    /**
     * Lets a subclass reuse this odds payload under its own message type string.
     */
    protected RawOddsNewMessage(final String msgType, final Collection<RawOddsItem> odds) {
        super(msgType);
        setOdds(odds);
    }


    public Collection<RawOddsItem> getOdds() {
        return odds;
    }

    public void setOdds(final Collection<RawOddsItem> odds) {
        this.odds = odds;
    }

}
