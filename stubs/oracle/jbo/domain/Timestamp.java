// Stand-in for the ADF Business Components runtime that loads the entity classes; it is not that
// runtime, only what the entity classes and their host call, doing the work in memory.
package oracle.jbo.domain;

/** A point in time, made from milliseconds since the epoch. */
public class Timestamp extends java.sql.Timestamp {
    public Timestamp(long millis) {
        super(millis);
    }
}
