// Stand-in for the platform's web-service type ParameterCapabilityEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * What a parameter allows when it is prompted for.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class ParameterCapabilityEnum implements Serializable {

    private static final Map<String, ParameterCapabilityEnum> TABLE = new HashMap<String, ParameterCapabilityEnum>();

    public static final String _discreteValue = "discreteValue";
    public static final String _multivalued = "multivalued";
    public static final String _optional = "optional";

    public static final ParameterCapabilityEnum discreteValue = new ParameterCapabilityEnum(_discreteValue);
    public static final ParameterCapabilityEnum multivalued = new ParameterCapabilityEnum(_multivalued);
    public static final ParameterCapabilityEnum optional = new ParameterCapabilityEnum(_optional);

    private final String value;

    protected ParameterCapabilityEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static ParameterCapabilityEnum fromValue(String value) {
        ParameterCapabilityEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown ParameterCapabilityEnum value: " + value);
        }
        return found;
    }

    public static ParameterCapabilityEnum fromString(String value) {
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
