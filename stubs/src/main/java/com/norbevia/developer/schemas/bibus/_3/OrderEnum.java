// Stand-in for the platform's web-service type OrderEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Sort order of a query's {@link Sort} entry.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class OrderEnum implements Serializable {

    private static final Map<String, OrderEnum> TABLE = new HashMap<String, OrderEnum>();

    public static final String _ascending = "ascending";
    public static final String _descending = "descending";

    public static final OrderEnum ascending = new OrderEnum(_ascending);
    public static final OrderEnum descending = new OrderEnum(_descending);

    private final String value;

    protected OrderEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static OrderEnum fromValue(String value) {
        OrderEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown OrderEnum value: " + value);
        }
        return found;
    }

    public static OrderEnum fromString(String value) {
        return fromValue(value);
    }

    public boolean equals(Object obj) {
        return obj == this;
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return value;
    }

    /** Keeps the instances canonical across serialization. */
    public Object readResolve() throws ObjectStreamException {
        return fromValue(value);
    }
}
