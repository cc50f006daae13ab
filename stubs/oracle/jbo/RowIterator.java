// Stand-in for the ADF Business Components runtime that loads the entity classes; it is not that
// runtime, only what the entity classes and their host call, doing the work in memory.
package oracle.jbo;

import java.util.List;

import oracle.jbo.server.EntityImpl;

/** Walks the rows that an accessor found. */
public class RowIterator {
    private final List<EntityImpl> rows;
    private int next;

    public RowIterator(List<EntityImpl> rows) {
        this.rows = rows;
    }

    public boolean hasNext() {
        return next < rows.size();
    }

    public EntityImpl next() {
        return rows.get(next++);
    }

    public int getRowCount() {
        return rows.size();
    }
}
