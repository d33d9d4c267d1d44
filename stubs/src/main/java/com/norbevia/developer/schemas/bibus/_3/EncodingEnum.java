// Stand-in for the platform's web-service type EncodingEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * How binary data travels in a request.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class EncodingEnum implements Serializable {

    private static final Map<String, EncodingEnum> TABLE = new HashMap<String, EncodingEnum>();

    public static final String _MIME = "MIME";
    public static final String _base64 = "base64";

    public static final EncodingEnum MIME = new EncodingEnum(_MIME);
    public static final EncodingEnum base64 = new EncodingEnum(_base64);

    private final String value;

    protected EncodingEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static EncodingEnum fromValue(String value) {
        EncodingEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown EncodingEnum value: " + value);
        }
        return found;
    }

    public static EncodingEnum fromString(String value) {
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
