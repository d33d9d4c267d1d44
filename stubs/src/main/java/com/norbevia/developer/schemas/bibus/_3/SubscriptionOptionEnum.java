// Stand-in for the platform's web-service type SubscriptionOptionEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Names of the options of a subscription.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class SubscriptionOptionEnum implements Serializable {

    private static final Map<String, SubscriptionOptionEnum> TABLE = new HashMap<String, SubscriptionOptionEnum>();

    public static final String _documentVersion = "documentVersion";

    public static final SubscriptionOptionEnum documentVersion = new SubscriptionOptionEnum(_documentVersion);

    private final String value;

    protected SubscriptionOptionEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static SubscriptionOptionEnum fromValue(String value) {
        SubscriptionOptionEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown SubscriptionOptionEnum value: " + value);
        }
        return found;
    }

    public static SubscriptionOptionEnum fromString(String value) {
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
