// Stand-in for the platform's web-service type DeliveryOptionEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The names of the delivery options.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class DeliveryOptionEnum implements Serializable {

    private static final Map<String, DeliveryOptionEnum> TABLE = new HashMap<String, DeliveryOptionEnum>();

    public static final String _bcc = "bcc";
    public static final String _bccAddress = "bccAddress";
    public static final String _cc = "cc";
    public static final String _ccAddress = "ccAddress";
    public static final String _memoPart = "memoPart";
    public static final String _notificationList = "notificationList";
    public static final String _subject = "subject";
    public static final String _to = "to";
    public static final String _toAddress = "toAddress";

    public static final DeliveryOptionEnum bcc = new DeliveryOptionEnum(_bcc);
    public static final DeliveryOptionEnum bccAddress = new DeliveryOptionEnum(_bccAddress);
    public static final DeliveryOptionEnum cc = new DeliveryOptionEnum(_cc);
    public static final DeliveryOptionEnum ccAddress = new DeliveryOptionEnum(_ccAddress);
    public static final DeliveryOptionEnum memoPart = new DeliveryOptionEnum(_memoPart);
    public static final DeliveryOptionEnum notificationList = new DeliveryOptionEnum(_notificationList);
    public static final DeliveryOptionEnum subject = new DeliveryOptionEnum(_subject);
    public static final DeliveryOptionEnum to = new DeliveryOptionEnum(_to);
    public static final DeliveryOptionEnum toAddress = new DeliveryOptionEnum(_toAddress);

    private final String value;

    protected DeliveryOptionEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static DeliveryOptionEnum fromValue(String value) {
        DeliveryOptionEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown DeliveryOptionEnum value: " + value);
        }
        return found;
    }

    public static DeliveryOptionEnum fromString(String value) {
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
