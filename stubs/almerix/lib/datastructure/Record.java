// Stand-in for the record-fetcher protocol library, which cannot be had here: only the members
// that this client calls.
package almerix.lib.datastructure;

/**
 * One odd of an event, from one source. Jackson fills the fields through the getters' names.
 */
public class Record {

    protected String eventId;

    protected long oddId;

    protected String source;

    public String getEventId() {
        return eventId;
    }

    public long getOddId() {
        return oddId;
    }

    public String getSource() {
        return source;
    }
}
