// Stand-in for the record-fetcher protocol library, which cannot be had here: only the members
// that this client calls.
package almerix.lib.recordfetcher.server.protocol;

/**
 * A message of the record-fetcher protocol. Its type is given by the subclass and, when Jackson
 * reads a message, replaced by the JSON's "type" through the field behind getType().
 */
public abstract class Message {

    private String type;

    protected Message(final String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }
}
