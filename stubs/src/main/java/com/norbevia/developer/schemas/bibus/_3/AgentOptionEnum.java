// Stand-in for the platform's web-service type AgentOptionEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The names of the agent options.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class AgentOptionEnum implements Serializable {

    private static final Map<String, AgentOptionEnum> TABLE = new HashMap<String, AgentOptionEnum>();

    public static final String _allowAnnotations = "allowAnnotations";

    public static final AgentOptionEnum allowAnnotations = new AgentOptionEnum(_allowAnnotations);

    private final String value;

    protected AgentOptionEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static AgentOptionEnum fromValue(String value) {
        AgentOptionEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown AgentOptionEnum value: " + value);
        }
        return found;
    }

    public static AgentOptionEnum fromString(String value) {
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
