// Stand-in for the platform's web-service type RunConditionEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * When an agent task runs, relative to the outcome of the task before it.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class RunConditionEnum implements Serializable {

    private static final Map<String, RunConditionEnum> TABLE = new HashMap<String, RunConditionEnum>();

    public static final String _runOnFailure = "runOnFailure";
    public static final String _runOnSuccess = "runOnSuccess";

    public static final RunConditionEnum runOnFailure = new RunConditionEnum(_runOnFailure);
    public static final RunConditionEnum runOnSuccess = new RunConditionEnum(_runOnSuccess);

    private final String value;

    protected RunConditionEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static RunConditionEnum fromValue(String value) {
        RunConditionEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown RunConditionEnum value: " + value);
        }
        return found;
    }

    public static RunConditionEnum fromString(String value) {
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
