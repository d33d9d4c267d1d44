// Stand-in for the platform's web-service type UpdateActionEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What an add does when an object of the same name already exists.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class UpdateActionEnum implements Serializable {

    private static final Map<String, UpdateActionEnum> TABLE = new HashMap<String, UpdateActionEnum>();

    public static final String _fail = "fail";

    public static final UpdateActionEnum fail = new UpdateActionEnum(_fail);

    private final String value;

    protected UpdateActionEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static UpdateActionEnum fromValue(String value) {
        UpdateActionEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown UpdateActionEnum value: " + value);
        }
        return found;
    }

    public static UpdateActionEnum fromString(String value) {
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
