// Stand-in for the platform's web-service type SeverityEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Severity of a message or history entry.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class SeverityEnum implements Serializable {

    private static final Map<String, SeverityEnum> TABLE = new HashMap<String, SeverityEnum>();

    public static final String _error = "error";
    public static final String _info = "info";
    public static final String _warn = "warn";

    public static final SeverityEnum error = new SeverityEnum(_error);
    public static final SeverityEnum info = new SeverityEnum(_info);
    public static final SeverityEnum warn = new SeverityEnum(_warn);

    private final String value;

    protected SeverityEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static SeverityEnum fromValue(String value) {
        SeverityEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown SeverityEnum value: " + value);
        }
        return found;
    }

    public static SeverityEnum fromString(String value) {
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
