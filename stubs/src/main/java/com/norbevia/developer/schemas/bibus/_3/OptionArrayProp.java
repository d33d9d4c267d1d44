// Stand-in for the platform's web-service type OptionArrayProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Property holding a list of options.
 */
public class OptionArrayProp implements Serializable {

    private Option[] value;

    public OptionArrayProp() {
    }

    public Option[] getValue() {
        return value;
    }

    public void setValue(Option[] value) {
        this.value = value;
    }
}
