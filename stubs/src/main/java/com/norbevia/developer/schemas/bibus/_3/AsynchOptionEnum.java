// Stand-in for the platform's web-service type AsynchOptionEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The names of the asynchronous request options.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class AsynchOptionEnum implements Serializable {

    private static final Map<String, AsynchOptionEnum> TABLE = new HashMap<String, AsynchOptionEnum>();

    public static final String _historyLocation = "historyLocation";
    public static final String _primaryWaitThreshold = "primaryWaitThreshold";
    public static final String _runContext = "runContext";
    public static final String _secondaryWaitThreshold = "secondaryWaitThreshold";

    public static final AsynchOptionEnum historyLocation = new AsynchOptionEnum(_historyLocation);
    public static final AsynchOptionEnum primaryWaitThreshold = new AsynchOptionEnum(_primaryWaitThreshold);
    public static final AsynchOptionEnum runContext = new AsynchOptionEnum(_runContext);
    public static final AsynchOptionEnum secondaryWaitThreshold = new AsynchOptionEnum(_secondaryWaitThreshold);

    private final String value;

    protected AsynchOptionEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static AsynchOptionEnum fromValue(String value) {
        AsynchOptionEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown AsynchOptionEnum value: " + value);
        }
        return found;
    }

    public static AsynchOptionEnum fromString(String value) {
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
