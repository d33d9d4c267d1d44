// Stand-in for the platform's web-service type AsynchDetailReportStatusEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The states of a report request.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class AsynchDetailReportStatusEnum implements Serializable {

    private static final Map<String, AsynchDetailReportStatusEnum> TABLE = new HashMap<String, AsynchDetailReportStatusEnum>();

    public static final String _prompting = "prompting";
    public static final String _responseReady = "responseReady";

    public static final AsynchDetailReportStatusEnum prompting = new AsynchDetailReportStatusEnum(_prompting);
    public static final AsynchDetailReportStatusEnum responseReady = new AsynchDetailReportStatusEnum(_responseReady);

    private final String value;

    protected AsynchDetailReportStatusEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static AsynchDetailReportStatusEnum fromValue(String value) {
        AsynchDetailReportStatusEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown AsynchDetailReportStatusEnum value: " + value);
        }
        return found;
    }

    public static AsynchDetailReportStatusEnum fromString(String value) {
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
