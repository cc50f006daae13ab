// Stand-in for the ADF Business Components runtime that loads the entity classes; it is not that
// runtime, only what the entity classes and their host call, doing the work in memory.
package oracle.jbo.domain;

import java.math.BigDecimal;

/** A plain decimal. */
public class Number extends BigDecimal {
    public Number(String value) {
        super(value);
    }
}
