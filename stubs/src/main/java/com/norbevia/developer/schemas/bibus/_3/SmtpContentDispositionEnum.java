// Stand-in for the platform's web-service type SmtpContentDispositionEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * How a mail part is presented: inline or as an attachment.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class SmtpContentDispositionEnum implements Serializable {

    private static final Map<String, SmtpContentDispositionEnum> TABLE = new HashMap<String, SmtpContentDispositionEnum>();

    public static final String _attachment = "attachment";
    public static final String _inline = "inline";

    public static final SmtpContentDispositionEnum attachment = new SmtpContentDispositionEnum(_attachment);
    public static final SmtpContentDispositionEnum inline = new SmtpContentDispositionEnum(_inline);

    private final String value;

    protected SmtpContentDispositionEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static SmtpContentDispositionEnum fromValue(String value) {
        SmtpContentDispositionEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown SmtpContentDispositionEnum value: " + value);
        }
        return found;
    }

    public static SmtpContentDispositionEnum fromString(String value) {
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
