/*
 * Record subclass adding a refresh time plus two protected fields bound to JSON by Jackson.
 */
package almerix.app.wrapper.ultils;

import com.fasterxml.jackson.annotation.JsonProperty;

import almerix.lib.datastructure.LBType;
import almerix.lib.datastructure.Record;

public class RawRecord extends Record {

    // This field is not initialized here
    public long lastRefreshTime;

    /**
     * The JSON key is teamSwapped, which differs from the field name teamsSwapped.
     */
    @JsonProperty("teamSwapped")
    protected boolean teamsSwapped;

    @JsonProperty("lbtype")
    protected LBType lbType;

}
