// Stand-in for the platform's web-service type SearchPathMultipleObject (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;
import org.apache.axis.encoding.SimpleType;

/**
 * A search path that may select several content-store objects.
 * Simple content: the text is held in {@code _value}.
 */
public class SearchPathMultipleObject implements SimpleType, Serializable {

    private String _value;

    public SearchPathMultipleObject() {
    }

    public SearchPathMultipleObject(String _value) {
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
