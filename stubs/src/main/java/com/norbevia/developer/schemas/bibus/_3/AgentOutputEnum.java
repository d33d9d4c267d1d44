// Stand-in for the platform's web-service type AgentOutputEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The kinds of output an agent offers to link to.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class AgentOutputEnum implements Serializable {

    private static final Map<String, AgentOutputEnum> TABLE = new HashMap<String, AgentOutputEnum>();

    public static final String _hotList = "hotList";

    public static final AgentOutputEnum hotList = new AgentOutputEnum(_hotList);

    private final String value;

    protected AgentOutputEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static AgentOutputEnum fromValue(String value) {
        AgentOutputEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown AgentOutputEnum value: " + value);
        }
        return found;
    }

    public static AgentOutputEnum fromString(String value) {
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
