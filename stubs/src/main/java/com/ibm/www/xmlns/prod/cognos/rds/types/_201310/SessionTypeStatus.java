// Stand-in for the report data service's schema enumeration SessionTypeStatus (rds types namespace): the state of a session.
package com.ibm.www.xmlns.prod.cognos.rds.types._201310;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The state of a report data session: still working (poll again with getOutput) or complete.
 */
public class SessionTypeStatus implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Map<String, SessionTypeStatus> TABLE = new HashMap<String, SessionTypeStatus>();

    private final String value;

    protected SessionTypeStatus(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public static final String _working = "working";
    public static final String _complete = "complete";
    public static final SessionTypeStatus working = new SessionTypeStatus(_working);
    public static final SessionTypeStatus complete = new SessionTypeStatus(_complete);

    public String getValue() {
        return value;
    }

    public static SessionTypeStatus fromValue(String value) {
        SessionTypeStatus found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("No SessionTypeStatus value [" + value + "].");
        }
        return found;
    }

    public static SessionTypeStatus fromString(String value) {
        return fromValue(value);
    }

    @Override
    public boolean equals(Object other) {
        return other == this;
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        return value;
    }

    /** Keeps the constants unique when read back from a stream. */
    public Object readResolve() throws ObjectStreamException {
        return fromValue(value);
    }
}
