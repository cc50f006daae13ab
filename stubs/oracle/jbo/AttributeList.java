// Stand-in for the ADF Business Components runtime that loads the entity classes; it is not that
// runtime, only what the entity classes and their host call, doing the work in memory.
package oracle.jbo;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Attribute names with the values that a new row starts with. */
public class AttributeList {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public void setAttribute(String name, Object value) {
        values.put(name, value);
    }

    public Object getAttribute(String name) {
        return values.get(name);
    }

    public Set<String> getAttributeNames() {
        return values.keySet();
    }
}
