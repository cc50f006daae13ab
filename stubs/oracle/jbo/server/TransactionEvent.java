// Stand-in for the ADF Business Components runtime that loads the entity classes; it is not that
// runtime, only what the entity classes and their host call, doing the work in memory.
package oracle.jbo.server;

/** What a post hands to a row's doDML. */
public class TransactionEvent {
}
