// Stand-in for the platform's web-service type AnyURIProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * A property holding a URI.
 */
public class AnyURIProp implements Serializable {

    private String value;

    public AnyURIProp() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
