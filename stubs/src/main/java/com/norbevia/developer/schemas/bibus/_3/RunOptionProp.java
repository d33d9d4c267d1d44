// Stand-in for the platform's web-service type RunOptionProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Property holding one run option.
 */
public class RunOptionProp implements Serializable {

    private RunOption value;

    public RunOptionProp() {
    }

    public RunOption getValue() {
        return value;
    }

    public void setValue(RunOption value) {
        this.value = value;
    }
}
