// Stand-in for the record-fetcher protocol library, which cannot be had here: only the members
// that this client calls.
package almerix.lib.datastructure;

/**
 * Whether an odd is to back or to lay.
 */
public enum LBType {
    BACK, LAY
}
