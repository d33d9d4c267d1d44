// Stand-in for the platform's web-service type BaseClassArrayProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * A property holding a list of objects (or references to them).
 */
public class BaseClassArrayProp implements Serializable {

    private BaseClass[] value;

    public BaseClassArrayProp() {
    }

    public BaseClass[] getValue() {
        return value;
    }

    public void setValue(BaseClass[] value) {
        this.value = value;
    }
}
