// Stand-in for the platform's web-service type Guid (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;
import org.apache.axis.encoding.SimpleType;

/**
 * A store id: the unique id of an object in the content store.
 * Simple content: the text is held in {@code _value}.
 */
public class Guid implements SimpleType, Serializable {

    private String _value;

    public Guid() {
    }

    public Guid(String _value) {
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
