// Stand-in for the platform's web-service type SearchPathSingleObject (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;
import org.apache.axis.encoding.SimpleType;

/**
 * A search path that selects one content-store object.
 * Simple content: the text is held in {@code _value}.
 */
public class SearchPathSingleObject implements SimpleType, Serializable {

    private String _value;

    public SearchPathSingleObject() {
    }

    public SearchPathSingleObject(String _value) {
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
