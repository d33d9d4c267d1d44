// Stand-in for the report data service's schema enumeration VersionTypeEnum (rds types namespace): how a request picks a report version.
package com.ibm.www.xmlns.prod.cognos.rds.types._201310;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * How a report data request picks the version of the report's outputs.
 */
public class VersionTypeEnum implements Serializable {

    private static final long serialVersionUID = 1L;

    private static final Map<String, VersionTypeEnum> TABLE = new HashMap<String, VersionTypeEnum>();

    private final String value;

    protected VersionTypeEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public static final String _VERSION_NAME = "versionName";
    public static final VersionTypeEnum VERSION_NAME = new VersionTypeEnum(_VERSION_NAME);

    public String getValue() {
        return value;
    }

    public static VersionTypeEnum fromValue(String value) {
        VersionTypeEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("No VersionTypeEnum value [" + value + "].");
        }
        return found;
    }

    public static VersionTypeEnum fromString(String value) {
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
