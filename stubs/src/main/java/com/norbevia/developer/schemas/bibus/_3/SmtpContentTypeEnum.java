// Stand-in for the platform's web-service type SmtpContentTypeEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * MIME multipart type of a composite mail body.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class SmtpContentTypeEnum implements Serializable {

    private static final Map<String, SmtpContentTypeEnum> TABLE = new HashMap<String, SmtpContentTypeEnum>();

    public static final String _mixed = "mixed";

    public static final SmtpContentTypeEnum mixed = new SmtpContentTypeEnum(_mixed);

    private final String value;

    protected SmtpContentTypeEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static SmtpContentTypeEnum fromValue(String value) {
        SmtpContentTypeEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown SmtpContentTypeEnum value: " + value);
        }
        return found;
    }

    public static SmtpContentTypeEnum fromString(String value) {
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
