// Stand-in for the report data service's schema enumeration TFValueTypeEnum (layout data namespace): the type of a text frame's value.
package com.ibm.www.xmlns.prod.cognos.layoutData._201310;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The type of the value of a text frame in the layout data.
 */
public class TFValueTypeEnum implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Map<String, TFValueTypeEnum> TABLE = new HashMap<String, TFValueTypeEnum>();

    private final String value;

    protected TFValueTypeEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public static final String _number = "number";
    public static final TFValueTypeEnum number = new TFValueTypeEnum(_number);

    public String getValue() {
        return value;
    }

    public static TFValueTypeEnum fromValue(String value) {
        TFValueTypeEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("No TFValueTypeEnum value [" + value + "].");
        }
        return found;
    }

    public static TFValueTypeEnum fromString(String value) {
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
