// Stand-in for the platform's web-service type RunOptionEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Names of the run options of a report or task run.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class RunOptionEnum implements Serializable {

    /**
     * Axis 1.4 generated enumerations also carry static type metadata and serializer and
     * deserializer factories; this stub has none.
     */
    private static final Map<String, RunOptionEnum> TABLE = new HashMap<String, RunOptionEnum>();

    public static final String _archive = "archive";
    public static final String _attachmentEncoding = "attachmentEncoding";
    public static final String _credentialParameters = "credentialParameters";
    public static final String _data = "data";
    public static final String _emailAsAttachment = "emailAsAttachment";
    public static final String _emailAsURL = "emailAsURL";
    public static final String _outputFormat = "outputFormat";
    public static final String _outputLocale = "outputLocale";
    public static final String _prompt = "prompt";
    public static final String _saveOutput = "saveOutput";
    public static final String _temporaryObjectLocation = "temporaryObjectLocation";
    public static final String _selectionBasedFeatures = "selectionBasedFeatures";
    public static final String _verticalElements = "verticalElements";
    public static final String _xslURL = "xslURL";

    public static final RunOptionEnum archive = new RunOptionEnum(_archive);
    public static final RunOptionEnum attachmentEncoding = new RunOptionEnum(_attachmentEncoding);
    public static final RunOptionEnum credentialParameters = new RunOptionEnum(_credentialParameters);
    public static final RunOptionEnum data = new RunOptionEnum(_data);
    public static final RunOptionEnum emailAsAttachment = new RunOptionEnum(_emailAsAttachment);
    public static final RunOptionEnum emailAsURL = new RunOptionEnum(_emailAsURL);
    public static final RunOptionEnum outputFormat = new RunOptionEnum(_outputFormat);
    public static final RunOptionEnum outputLocale = new RunOptionEnum(_outputLocale);
    public static final RunOptionEnum prompt = new RunOptionEnum(_prompt);
    public static final RunOptionEnum saveOutput = new RunOptionEnum(_saveOutput);
    public static final RunOptionEnum temporaryObjectLocation = new RunOptionEnum(_temporaryObjectLocation);
    public static final RunOptionEnum selectionBasedFeatures = new RunOptionEnum(_selectionBasedFeatures);
    public static final RunOptionEnum verticalElements = new RunOptionEnum(_verticalElements);
    public static final RunOptionEnum xslURL = new RunOptionEnum(_xslURL);

    private final String value;

    protected RunOptionEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static RunOptionEnum fromValue(String value) {
        RunOptionEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown RunOptionEnum value: " + value);
        }
        return found;
    }

    public static RunOptionEnum fromString(String value) {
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
