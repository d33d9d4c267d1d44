// Stand-in for the platform's web-service type AnyTypeProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * A property holding any XML content, as text.
 */
public class AnyTypeProp implements Serializable {

    private String value;

    public AnyTypeProp() {
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
