// Stand-in for the platform's web-service type StringArrayProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Property holding a list of strings.
 */
public class StringArrayProp implements Serializable {

    private String[] value;

    public StringArrayProp() {
    }

    public String[] getValue() {
        return value;
    }

    public void setValue(String[] value) {
        this.value = value;
    }
}
