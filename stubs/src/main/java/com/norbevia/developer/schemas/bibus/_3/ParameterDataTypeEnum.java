// Stand-in for the platform's web-service type ParameterDataTypeEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Data type of a parameter (XML schema types, member unique names, credentials).
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class ParameterDataTypeEnum implements Serializable {

    private static final Map<String, ParameterDataTypeEnum> TABLE = new HashMap<String, ParameterDataTypeEnum>();

    public static final String _xsdString = "xsdString";
    public static final String _xsdInt = "xsdInt";
    public static final String _xsdFloat = "xsdFloat";
    public static final String _xsdByte = "xsdByte";
    public static final String _xsdDecimal = "xsdDecimal";
    public static final String _xsdDouble = "xsdDouble";
    public static final String _xsdLong = "xsdLong";
    public static final String _xsdShort = "xsdShort";
    public static final String _xsdTime = "xsdTime";
    public static final String _xsdUnsignedByte = "xsdUnsignedByte";
    public static final String _xsdUnsignedInt = "xsdUnsignedInt";
    public static final String _xsdUnsignedLong = "xsdUnsignedLong";
    public static final String _xsdUnsignedShort = "xsdUnsignedShort";
    public static final String _xsdDuration = "xsdDuration";
    public static final String _xsdDateTime = "xsdDateTime";
    public static final String _xsdDate = "xsdDate";
    public static final String _memberUniqueName = "memberUniqueName";
    public static final String _credential = "credential";

    public static final ParameterDataTypeEnum xsdString = new ParameterDataTypeEnum(_xsdString);
    public static final ParameterDataTypeEnum xsdInt = new ParameterDataTypeEnum(_xsdInt);
    public static final ParameterDataTypeEnum xsdFloat = new ParameterDataTypeEnum(_xsdFloat);
    public static final ParameterDataTypeEnum xsdByte = new ParameterDataTypeEnum(_xsdByte);
    public static final ParameterDataTypeEnum xsdDecimal = new ParameterDataTypeEnum(_xsdDecimal);
    public static final ParameterDataTypeEnum xsdDouble = new ParameterDataTypeEnum(_xsdDouble);
    public static final ParameterDataTypeEnum xsdLong = new ParameterDataTypeEnum(_xsdLong);
    public static final ParameterDataTypeEnum xsdShort = new ParameterDataTypeEnum(_xsdShort);
    public static final ParameterDataTypeEnum xsdTime = new ParameterDataTypeEnum(_xsdTime);
    public static final ParameterDataTypeEnum xsdUnsignedByte = new ParameterDataTypeEnum(_xsdUnsignedByte);
    public static final ParameterDataTypeEnum xsdUnsignedInt = new ParameterDataTypeEnum(_xsdUnsignedInt);
    public static final ParameterDataTypeEnum xsdUnsignedLong = new ParameterDataTypeEnum(_xsdUnsignedLong);
    public static final ParameterDataTypeEnum xsdUnsignedShort = new ParameterDataTypeEnum(_xsdUnsignedShort);
    public static final ParameterDataTypeEnum xsdDuration = new ParameterDataTypeEnum(_xsdDuration);
    public static final ParameterDataTypeEnum xsdDateTime = new ParameterDataTypeEnum(_xsdDateTime);
    public static final ParameterDataTypeEnum xsdDate = new ParameterDataTypeEnum(_xsdDate);
    public static final ParameterDataTypeEnum memberUniqueName = new ParameterDataTypeEnum(_memberUniqueName);
    public static final ParameterDataTypeEnum credential = new ParameterDataTypeEnum(_credential);

    private final String value;

    protected ParameterDataTypeEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static ParameterDataTypeEnum fromValue(String value) {
        ParameterDataTypeEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown ParameterDataTypeEnum value: " + value);
        }
        return found;
    }

    public static ParameterDataTypeEnum fromString(String value) {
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
