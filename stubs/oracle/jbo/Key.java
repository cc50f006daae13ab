// Stand-in for the ADF Business Components runtime that loads the entity classes; it is not that
// runtime, only what the entity classes and their host call, doing the work in memory.
package oracle.jbo;

import java.util.Arrays;

/** A row's key: keys with equal values in the same order are equal. */
public class Key {
    private final Object[] values;

    public Key(Object[] values) {
        this.values = values.clone();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Key && Arrays.equals(values, ((Key) other).values);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(values);
    }
}
