// Stand-in for the platform's web-service type Specification (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;
import org.apache.axis.encoding.SimpleType;

/**
 * Specification text (report, query or event specification XML).
 * Simple content: the text is held in {@code _value}.
 */
public class Specification implements SimpleType, Serializable {

    private String _value;

    public Specification() {
    }

    public Specification(String _value) {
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
