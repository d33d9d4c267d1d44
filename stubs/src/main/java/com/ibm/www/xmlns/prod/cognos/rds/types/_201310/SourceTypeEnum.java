// Stand-in for the report data service's schema enumeration SourceTypeEnum (rds types namespace): how a request names its source.
package com.ibm.www.xmlns.prod.cognos.rds.types._201310;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * How the source of a report data request is named.
 */
public class SourceTypeEnum implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Map<String, SourceTypeEnum> TABLE = new HashMap<String, SourceTypeEnum>();

    private final String value;

    protected SourceTypeEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public static final String _searchPath = "searchPath";
    public static final SourceTypeEnum searchPath = new SourceTypeEnum(_searchPath);

    public String getValue() {
        return value;
    }

    public static SourceTypeEnum fromValue(String value) {
        SourceTypeEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("No SourceTypeEnum value [" + value + "].");
        }
        return found;
    }

    public static SourceTypeEnum fromString(String value) {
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
