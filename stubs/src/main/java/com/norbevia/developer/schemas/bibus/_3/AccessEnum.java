// Stand-in for the platform's web-service type AccessEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Whether a permission is granted or denied.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class AccessEnum implements Serializable {

    private static final Map<String, AccessEnum> TABLE = new HashMap<String, AccessEnum>();

    public static final String _deny = "deny";
    public static final String _grant = "grant";

    public static final AccessEnum deny = new AccessEnum(_deny);
    public static final AccessEnum grant = new AccessEnum(_grant);

    private final String value;

    protected AccessEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static AccessEnum fromValue(String value) {
        AccessEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown AccessEnum value: " + value);
        }
        return found;
    }

    public static AccessEnum fromString(String value) {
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
