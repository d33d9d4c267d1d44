// Stand-in for the platform's web-service type EventTypeEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The kinds of events an agent task runs for.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class EventTypeEnum implements Serializable {

    private static final Map<String, EventTypeEnum> TABLE = new HashMap<String, EventTypeEnum>();

    public static final String __new = "new";
    public static final String _changed = "changed";
    public static final String _unchanged = "unchanged";
    public static final String _deleted = "deleted";
    public static final String _nil = "nil";

    public static final EventTypeEnum _new = new EventTypeEnum(__new);
    public static final EventTypeEnum changed = new EventTypeEnum(_changed);
    public static final EventTypeEnum unchanged = new EventTypeEnum(_unchanged);
    public static final EventTypeEnum deleted = new EventTypeEnum(_deleted);
    public static final EventTypeEnum nil = new EventTypeEnum(_nil);

    private final String value;

    protected EventTypeEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static EventTypeEnum fromValue(String value) {
        EventTypeEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown EventTypeEnum value: " + value);
        }
        return found;
    }

    public static EventTypeEnum fromString(String value) {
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
