// Stand-in for the platform's web-service type StringProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Property holding a string.
 */
public class StringProp implements Serializable {

    private String value;

    public StringProp() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
