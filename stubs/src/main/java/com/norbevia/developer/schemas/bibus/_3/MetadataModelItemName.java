// Stand-in for the platform's web-service type MetadataModelItemName (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;
import org.apache.axis.encoding.SimpleType;

/**
 * Name of an item (query item, stored procedure, ...) of a metadata model.
 * Simple content: the text is held in {@code _value}.
 */
public class MetadataModelItemName implements SimpleType, Serializable {

    private String _value;

    public MetadataModelItemName() {
    }

    public MetadataModelItemName(String _value) {
        this._value = _value;
    }

    public String get_value() {
        return _value;
    }

    public void set_value(String _value) {
        this._value = _value;
    }

    public String toString() {
        return _value;
    }
}
