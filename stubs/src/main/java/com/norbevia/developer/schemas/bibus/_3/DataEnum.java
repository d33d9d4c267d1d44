// Stand-in for the platform's web-service type DataEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The data modes a report can run with.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class DataEnum implements Serializable {

    private static final Map<String, DataEnum> TABLE = new HashMap<String, DataEnum>();

    public static final String _previewWithLimitedData = "previewWithLimitedData";

    public static final DataEnum previewWithLimitedData = new DataEnum(_previewWithLimitedData);

    private final String value;

    protected DataEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static DataEnum fromValue(String value) {
        DataEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown DataEnum value: " + value);
        }
        return found;
    }

    public static DataEnum fromString(String value) {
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
