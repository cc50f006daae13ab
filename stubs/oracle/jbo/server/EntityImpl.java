// Stand-in for the ADF Business Components runtime that loads the entity classes; it is not that
// runtime, only what the entity classes and their host call, doing the work in memory.
package oracle.jbo.server;

import oracle.jbo.AttributeList;
import oracle.jbo.Key;

/** A row of an entity: its values by attribute index, and a state that tells what its post writes. */
public class EntityImpl {
    public static final int DML_INSERT = 1;
    public static final int DML_UPDATE = 2;
    public static final int DML_DELETE = 3;

    static final int STATUS_NEW = 0;
    static final int STATUS_UNMODIFIED = 1;
    static final int STATUS_MODIFIED = 2;
    static final int STATUS_DELETED = 3;
    static final int STATUS_DEAD = 4;

    EntityDefImpl definition;
    Object[] values;
    int state = STATUS_NEW;
    Key storedKey;

    protected Object getAttributeInternal(int index) {
        EntityDefImpl.Accessor accessor = definition.accessor(index);
        return accessor == null ? values[index] : accessor.get(this);
    }

    protected void setAttributeInternal(int index, Object value) {
        EntityDefImpl.Accessor accessor = definition.accessor(index);
        if (accessor != null) {
            accessor.set(this, (EntityImpl) value);
            return;
        }
        values[index] = value;
        if (state == STATUS_UNMODIFIED) {
            state = STATUS_MODIFIED;
        }
    }

    public Object getAttribute(String name) {
        return getAttributeInternal(definition.getAttributeNames().indexOf(name));
    }

    public void setAttribute(String name, Object value) {
        setAttributeInternal(definition.getAttributeNames().indexOf(name), value);
    }

    /** Applies the list's values by attribute name. */
    protected void create(AttributeList attributeList) {
        for (String name : attributeList.getAttributeNames()) {
            setAttribute(name, attributeList.getAttribute(name));
        }
    }

    /** Marks the row removed: its next post deletes it. */
    public void remove() {
        state = STATUS_DELETED;
    }

    /** Saves the row: its own doDML runs with the operation that its state asks for. */
    public void post() {
        int operation = state == STATUS_NEW ? DML_INSERT :
                        state == STATUS_MODIFIED ? DML_UPDATE : state == STATUS_DELETED ? DML_DELETE : 0;
        if (operation != 0) {
            doDML(operation, new TransactionEvent());
            state = operation == DML_DELETE ? STATUS_DEAD : STATUS_UNMODIFIED;
        }
    }

    /** Writes the row to its definition's table, which stands in for the database. */
    protected void doDML(int operation, TransactionEvent e) {
        definition.write(operation, this);
    }
}
