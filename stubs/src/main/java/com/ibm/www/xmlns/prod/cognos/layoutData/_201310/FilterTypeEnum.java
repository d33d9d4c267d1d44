// Stand-in for the report data service's schema enumeration FilterTypeEnum (layout data namespace): the kind of a filter.
package com.ibm.www.xmlns.prod.cognos.layoutData._201310;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The kind of a report data filter; a context spec filter selects report elements by a selection XML.
 */
public class FilterTypeEnum implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Map<String, FilterTypeEnum> TABLE = new HashMap<String, FilterTypeEnum>();

    private final String value;

    protected FilterTypeEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public static final String _CONTEXT_SPEC = "contextSpec";
    public static final FilterTypeEnum CONTEXT_SPEC = new FilterTypeEnum(_CONTEXT_SPEC);

    public String getValue() {
        return value;
    }

    public static FilterTypeEnum fromValue(String value) {
        FilterTypeEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("No FilterTypeEnum value [" + value + "].");
        }
        return found;
    }

    public static FilterTypeEnum fromString(String value) {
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
