// Stand-in for the ADF Business Components runtime that loads the entity classes; it is not that
// runtime, only what the entity classes and their host call, doing the work in memory.
package oracle.jbo.server;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.jbo.AttributeList;
import oracle.jbo.Key;
import oracle.jbo.RowIterator;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * An entity definition, read once from the XML file of its full name on the classpath: its row
 * class, its attributes and accessors in index order, and which attributes make its key. It keeps
 * the rows created through it and a table, keyed by primary key, that stands in for the database.
 */
public class EntityDefImpl {
    private static final Map<String, EntityDefImpl> definitions = new HashMap<>();

    private final Class<? extends EntityImpl> rowClass;
    private final List<String> names = new ArrayList<>();
    private final List<Integer> keyIndexes = new ArrayList<>();
    private final Map<Integer, Accessor> accessors = new HashMap<>();
    private final List<EntityImpl> rows = new ArrayList<>();
    private final Map<Key, Object[]> table = new LinkedHashMap<>();

    public static synchronized EntityDefImpl findDefObject(String fullName) {
        return definitions.computeIfAbsent(fullName, EntityDefImpl::new);
    }

    private EntityDefImpl(String fullName) {
        try (InputStream in = EntityDefImpl.class.getResourceAsStream("/" + fullName.replace('.', '/') + ".xml")) {
            Element entity = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            rowClass = Class.forName(entity.getAttribute("RowClass")).asSubclass(EntityImpl.class);
            NodeList attributes = entity.getElementsByTagName("*");
            for (int i = 0; i < attributes.getLength(); i++) {
                Element attribute = (Element) attributes.item(i);
                if (attribute.getTagName().equals("Accessor")) {
                    accessors.put(names.size(), new Accessor(attribute));
                } else if (attribute.hasAttribute("PrimaryKey")) {
                    keyIndexes.add(names.size());
                }
                names.add(attribute.getAttribute("Name"));
            }
        } catch (Exception e) {
            throw new IllegalArgumentException("Cannot read the entity definition " + fullName, e);
        }
    }

    /** The names of the attributes and accessors, in index order. */
    public List<String> getAttributeNames() {
        return Collections.unmodifiableList(names);
    }

    /** Makes a row of the row class and runs its create with the list. */
    public EntityImpl createInstance(AttributeList attributeList) {
        EntityImpl row;
        try {
            row = rowClass.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        row.definition = this;
        row.values = new Object[names.size()];
        row.create(attributeList);
        rows.add(row);
        return row;
    }

    /** The live row whose key values, in key order, equal the key's, or null. */
    public EntityImpl findByPrimaryKey(Key key) {
        for (EntityImpl row : rows) {
            if (row.state != EntityImpl.STATUS_DELETED && keyOf(row.values).equals(key)) {
                return row;
            }
        }
        return null;
    }

    /** The values stored under the key, by attribute name, or null. */
    public Map<String, Object> getStoredRow(Key key) {
        Object[] stored = table.get(key);
        if (stored == null) {
            return null;
        }
        Map<String, Object> row = new LinkedHashMap<>();
        for (int i = 0; i < names.size(); i++) {
            if (!accessors.containsKey(i)) {
                row.put(names.get(i), stored[i]);
            }
        }
        return row;
    }

    Accessor accessor(int index) {
        return accessors.get(index);
    }

    /** Writes the row over what the table holds under the key it was last written with. */
    void write(int operation, EntityImpl row) {
        table.remove(row.storedKey);
        if (operation == EntityImpl.DML_DELETE) {
            rows.remove(row);
        } else {
            row.storedKey = keyOf(row.values);
            table.put(row.storedKey, row.values.clone());
        }
    }

    private Key keyOf(Object[] values) {
        Object[] key = new Object[keyIndexes.size()];
        for (int i = 0; i < key.length; i++) {
            key[i] = values[keyIndexes.get(i)];
        }
        return new Key(key);
    }

    /** The rows of another entity whose join attributes equal a row's. */
    static class Accessor {
        private final String entity;
        private final String[] join;
        private final boolean many;

        Accessor(Element element) {
            entity = element.getAttribute("Entity");
            join = element.getAttribute("Join").split(" ");
            many = element.hasAttribute("Many");
        }

        Object get(EntityImpl row) {
            List<EntityImpl> found = new ArrayList<>();
            for (EntityImpl other : findDefObject(entity).rows) {
                if (other.state != EntityImpl.STATUS_DELETED && joins(row, other)) {
                    found.add(other);
                }
            }
            return many ? new RowIterator(found) : found.isEmpty() ? null : found.get(0);
        }

        /** Ties the row to the other row by copying its join values. */
        void set(EntityImpl row, EntityImpl other) {
            for (String name : join) {
                row.setAttribute(name, other == null ? null : other.getAttribute(name));
            }
        }

        private boolean joins(EntityImpl row, EntityImpl other) {
            for (String name : join) {
                if (!Objects.equals(row.getAttribute(name), other.getAttribute(name))) {
                    return false;
                }
            }
            return true;
        }
    }
}
