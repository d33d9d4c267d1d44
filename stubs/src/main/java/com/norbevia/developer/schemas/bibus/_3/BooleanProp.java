// Stand-in for the platform's web-service type BooleanProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * A property holding a flag.
 */
public class BooleanProp implements Serializable {

    private boolean value;

    public BooleanProp() {
    }

    public boolean isValue() {
        return value;
    }

    public void setValue(boolean value) {
        this.value = value;
    }
}
