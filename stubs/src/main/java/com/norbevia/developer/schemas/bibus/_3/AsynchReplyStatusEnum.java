// Stand-in for the platform's web-service type AsynchReplyStatusEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The states of an asynchronous conversation.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class AsynchReplyStatusEnum implements Serializable {

    private static final Map<String, AsynchReplyStatusEnum> TABLE = new HashMap<String, AsynchReplyStatusEnum>();

    public static final String _complete = "complete";
    public static final String _conversationComplete = "conversationComplete";
    public static final String _stillWorking = "stillWorking";
    public static final String _working = "working";

    public static final AsynchReplyStatusEnum complete = new AsynchReplyStatusEnum(_complete);
    public static final AsynchReplyStatusEnum conversationComplete = new AsynchReplyStatusEnum(_conversationComplete);
    public static final AsynchReplyStatusEnum stillWorking = new AsynchReplyStatusEnum(_stillWorking);
    public static final AsynchReplyStatusEnum working = new AsynchReplyStatusEnum(_working);

    private final String value;

    protected AsynchReplyStatusEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static AsynchReplyStatusEnum fromValue(String value) {
        AsynchReplyStatusEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown AsynchReplyStatusEnum value: " + value);
        }
        return found;
    }

    public static AsynchReplyStatusEnum fromString(String value) {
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
